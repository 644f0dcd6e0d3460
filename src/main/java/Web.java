/*
 * Web folder whose constructors each hand APPLICATION to Folder as the folder type, and which
 * keeps a web type (LINK or APPLICATION) and a cache flag. The four-argument constructor chains to
 * the three-argument one, then sets cache.
 */
import java.applet.AppletContext;

public class Web extends Folder
{
  public static final int LINK = 1;
  public static final int APPLICATION = 2;

  private boolean cache;
  private int webType;

/**************************************************************************

 WebFolder-constructor

 [ Nothing set; folder type application, web type link ]

****************************************************************************/

  public Web()
  {
    super();
    // super() takes no type, so the folder type is set afterwards; the web type defaults to LINK.
    setFolderType(APPLICATION);
    this.webType = LINK;
  }

  public Web(int webType, String name, AppletContext appletContext, boolean cache)
  {
    this(webType, name, appletContext);
    // Set after chaining, so the three-argument constructor leaves cache false.
    this.cache = cache;
  }


/**************************************************************************

 WebFolder-constructor

 [ Give the parameters of the new object params = wt ]

****************************************************************************/
  public Web(int webType, String name, AppletContext appletContext)
  {
    super(APPLICATION, name, appletContext);
    this.webType = webType;
  }

/**************************************************************************

 getCache

****************************************************************************/
  public boolean getCache()
  {
    return this.cache;
  }

/**************************************************************************

 setCache

 [ Returns true if the value changed ]

****************************************************************************/
  public boolean setCache(boolean cache)
  {
    boolean bChange = false;
    // Reports true only on a real change: setCache(true) twice from false returns true, then
    // false.
    if (this.cache != cache)
    {
      this.cache = cache;
      bChange = true;
    }
    return bChange;
  }

}
