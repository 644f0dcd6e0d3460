import java.applet.Applet;
import java.net.URL;

/**
 * Applet reporting on the running JVM: VM version and name, JRE and class-file version, and
 * whether Java 2 APIs are present.
 */
public class jvm extends Applet {

    private String sVersion;
    private String sDescr = "???";
    private String jreVersion;
    private String clsVersion;

    private boolean is1dot2 = true;
    private boolean bPlugIn = true;
    private int iBuildIncrement;

/**
 *  Creates new jvm and initiates version of jvm with plugin.
 */
  public jvm() {
    Object plugin = null;

    // plugin is always null here, so only the system-property branch runs and bPlugIn stays true.
    if (plugin!=null) { // Check if plugin is running
        bPlugIn =false;	
        int iMajor = new Integer(GetPropertyOfVM("MajorVersion")).intValue();
        int iMinor = new Integer(GetPropertyOfVM("MinorVersion")).intValue();
        iBuildIncrement = new Integer(GetPropertyOfVM("BuildIncrement")).intValue();
        int iBuild = new Integer(GetPropertyOfVM("BuildNumber")).intValue();
        sDescr = GetPropertyOfVM("Description");
        sVersion=""+iMajor+"."+iMinor+"."+iBuild+"."+iBuildIncrement;
    } else {
  	sVersion = readProperty("java.vm.version");
	sDescr = readProperty("java.vm.name");
    }
  }

// plugin VM properties are not available; every entry reads as "0"
private String GetPropertyOfVM(String entry) {
	return "0";
}


/**
 * checks if iBuild is less or equal then iBuildIncrement in applets jvm
 * @param	int	iBuild
 * @return	boolen	true if iBuild <= iBuildIncrement
 **/
    public boolean checkBuild(int iBuild) {

	boolean res = false;

	// Because bPlugIn is always true, this always returns false.
	if (!bPlugIn && iBuildIncrement >= iBuild) res = true;

	return res;
    }


/**
 * checks if a resource (e.g. a DLL) can be found in the given location
 * @param	java.lang.String	name of the resource (e.g. win.dll)
 * @param	java.lang.String	location the resource's file is expected in
 * @return	java.lang.String	file of the resource, "OK" or an error text starting with "#!#"
 */
    public String checkLocationFor(String name, String location) {

      // Result is the resource's file path, "OK", or an error text starting with "#!#" for callers
      // to test.
      String res = "#!#"+name+" not found";
      URL  u;

 if ((u=getClass().getResource(name))!=null) {
            res = u.getFile();

            if (res==null) {
	     res = "#!#no file for "+name;
	    } else {
            if (res.indexOf(location)<0) {
		     res = "#!#"+name+" not detected in "+location;
		} // else assume ok!
	  }
      } else {
	 // If the resource is missing, "OK" is returned only when testJRE finds Java 2 APIs.
	 if (testJRE()) res = "OK";
  }

	return res;
    }

/**
 * utility method to avoid compiling error due to missing java class
 */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
    }
  }

    public String [] getJavaDetails() {
	String []ret = new String[4];
	getJreDetails();
	ret[0] =sVersion;
	ret[1] =sDescr;
	ret[2] =jreVersion;
	ret[3] =clsVersion;
	return ret;
    }

    private void getJreDetails() {

	 jreVersion = readProperty("java.version");
	 clsVersion = readProperty("java.class.version");

   }

    public String getJreVersion() {
       getJreDetails();
       String s = jreVersion;
       if (s==null) {
	  s="???";
       }
       if (clsVersion!=null) {
	 s+= " ["+clsVersion+"]";
       }
       return s;
    }

    public String getVersionDetails() {
	return sVersion+" ["+sDescr+"]";
    }

    public boolean hasPlugin() {
	return bPlugIn;
	}

    public boolean isPluginSupported() {
	return true;
    }

    /**
     * On a SecurityException or other error the default "???" is kept; an unset property gives
     * null.
     */
    private String readProperty(String p) {

    String r = "???";

    try {
	r = System.getProperty(p);
	} catch(Exception x) {} // ignore!
    return r;
    }

    /**
     * Reports Java 2 or later by checking for Class.getProtectionDomain; the Class object is
     * cached in classObject.
     */
    public boolean testJRE() {
	try {
	     if ((classObject == null ? (classObject = classForName("java.lang.Class")) : classObject).getMethod("getProtectionDomain", (Class[])null) == null) {
	          is1dot2 = false;
	     }
	}
	catch (NoSuchMethodException e) {
	      is1dot2 = false;
	}
	return is1dot2;
    }

  static Class classObject;
}
