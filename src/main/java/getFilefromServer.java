/*
 * Streams a named file from a server over an LxmpConnection, either as raw bytes through the
 * InputStream reads or as text lines. setOutpost picks the protocol during construction. For the
 * newer one the constructor sends LOC.READFILE, checks the reply and records the size; read and
 * readLine then pull chunks of at most 4096 bytes through readMoreData. For older remote servers
 * readLine hands off to a BufferedReader from lxmp.getFile. The counters iOfs, iPresent, iDone and
 * fileSize tie these together, closeFileFromServer resets them, and server versions are cached per
 * OutPost in static vectors shared by all instances.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class getFilefromServer extends InputStream {
	private LxmpConnection lxmp;
	private String    fileName;

	/**
	 * Total bytes the server announced; -1 until a size is known, and set to 0 by
	 * closeFileFromServer, so reads report end after closing.
	 */
	protected  int    fileSize;
	private    byte[] fileBytes;

	/**
	 * Index of the next unread byte in fileBytes; iPresent counts the valid bytes there, so
	 * iPresent - iOfs bytes are buffered.
	 */
	private    int    iOfs;
	private    int    iPresent;
	/**
	 * Bytes consumed so far, including skipped line terminators; reaching fileSize marks the end
	 * of the file.
	 */
	private    int    iDone;
	/**
	 * State of the older-protocol line reader: 0 not yet opened, 1 open, -1 finished or failed.
	 */
	private    int    iStatus;

        private    BufferedReader bRead;
	private    String sError;

	/**
	 * Parallel caches: the version string at an index of vVersion belongs to the OutPost at the
	 * same index of vServers.
	 */
	private    static Vector vServers =new Vector();
	private    static Vector vVersion =new Vector();

	private final static boolean bDISABLE =false;

    /**
     * True when lines come from lxmp.getFile instead of the byte buffer.
     */
    protected  boolean bOldLogic;

    private    Vector fileLinesVector; // for remote reading via HttpUrl's

    public getFilefromServer(LxmpConnection lxmp, String fileName) {
      this(lxmp,fileName,0);
    }

	public getFilefromServer(LxmpConnection lxmp, String fileName, int limit) {

          int i;
          String lim;

	  LxmpUtils.DebgMesg("++ getFilefromServer: "+fileName+"; limit = "+limit);

	  this.lxmp = lxmp;

	  fileBytes    = null;
	  fileSize     = -1;
	  sError       = null;

          if (this.lxmp==null) {
	    reportError("LXMP connection == null");
	    return;
          }
	  if (this.lxmp.isClosed()) {
	    reportError("LXMP connection closed");
	    return;
          }

	  this.fileName = fileName;
	  if (this.fileName==null) {
            reportError("file name == null");
	    return;
          }

	  LxPortal.writeLog(this,"getFilefromServer "+this.fileName,2);

      // setOutpost calls methods on lxmp, so the null and closed checks above must come first.
      setOutpost();   // sets vServer, vVersion, and bOldLogic

        // The older protocol sends no command here; readLineViaLxmp opens the file on its first
        // call.
        if (bOldLogic) return; // old method does not send LOC.READFILE cmd. here!

        i = 1;

	if (limit!=0)  {
		lim = ""+limit;
	} else {
		lim = null;
	}

        try {

	    if (i!=0) {  // bNewLogic
		// The limit travels as a decimal string, or as null when it is 0.
		if (!this.lxmp.sendCommand("LOC.READFILE",fileName,lim,false)) {
		    reportError("sendHeader for READFILE failed");
		    return;
        	}
	    }

	} catch (IOException ie) {

	  	reportError(LxmpUtils.getExceptionText(ie));
	    return;
        }

        // A negative result means the reply was not OK, 0 means an error reply whose text is
        // examined below, and a positive one means the file follows.
        i = this.lxmp.getSpecialResponse(fileName);

	// check if OK  ...
        if (i<0) { // not a 'OK' response from server
            reportError("bad response from server");
	    return;
        }

	// ... error  ...
        if (i==0) {
	    String s;
	    int j;
	    int k;
	    s=this.lxmp.getErrorText();
	    k=0; // default is "file too large"
	    // With a limit, an error text like "... file size 52000" and a limit of 10000 parses
	    // 52000, which is at least the limit, so it counts as success. fileSize and iDone both
	    // become 52000, so reads end at once while the size stays visible. If parsing fails, k
	    // stays 0 and the error is reported.
	    if (limit!=0) {
		j=s.indexOf("file size");
		if (j>0) {
		    s=s.substring(j+9);
		    s=s.trim();
		    try {
			k=(new Integer(s)).intValue();
		    } catch(Exception x) {
			j=0;
		    }
		    if (k>=limit) { // actual file size >= user's limit => success
			fileSize=k;
			iDone=fileSize;
			return;
		    }
	        }
	    }
	    reportError(this.lxmp.getErrorText());
	    return;
        }

	// If the announced size is not positive, fileSize stays -1 and the first read or readLine ends
	// at once.
	i =this.lxmp.iFileSize;
	if (i <= 0) return; // fileSize = -1;

 	fileSize = i;

	iPresent = iDone = iOfs = 0;

	}

	 /**
	  * Sends no command and sets no size, so under the newer protocol fileSize is 0 and reads end
	  * at once; only the older line reader gets data.
	  */
	 public getFilefromServer(LxmpConnection lxmp) {

		this.lxmp = lxmp;

		sError = null;
		fileName = null;
		setOutpost();   // sets vServer, vVersion, and bOldLogic

	}

	/** Reads what is left of the server's reply first, as the connection goes on serving others. */
	public void close() {
		flush();
		// closeFileFromServer drops lxmp, so flush must drain the reply while the connection is
		// still set.
		closeFileFromServer();
	}

	public void closeFileFromServer() {
      if (fileBytes!=null) {
	    // After a complete read both the buffer and the size are used up; any other state is
	    // logged.
	    if (iPresent!=iOfs || fileSize!=iDone) {
		LxmpUtils.ConsMesg("closeFileFromServer [internal error]: iOfs  = "+iOfs+"; iPresent = "+iPresent);
		LxmpUtils.ConsMesg("closeFileFromServer [internal error]: iDone = "+iDone+"; fileSize = "+fileSize);
	    }
	    fileBytes = null;
      }
        // A zero fileSize makes later reads return -1 or null, and makes readFileIntoVector throw
        // with sError.
        iOfs = iPresent = iDone = fileSize=0;
	lxmp =null;
	sError =null;
	}

	public void flush() {
        int i;
        byte []a;

      // Reads and discards the bytes still due, in 8192-byte chunks, so the connection is left at
      // the end of this reply.
      if (iDone  <  fileSize) {
             a = new byte[8192];
	 try {
	     do {
	         i = read(a);
	         if (i>0) LxmpUtils.DebgMesg("++ getFilefromServer.flush: "+i+" bytes");
	     } while (i > 0);
	 } catch(IOException ix) { }
      }
	}

	public String getError() {
		return sError;
	}

	/**
	 * Collects every line into fileLinesVector and returns a status. 0 means lines were read, 4
	 * the first line contains "<html>", 5 it contains "Zero Bytes", 6 there was no line, 1 a
	 * NullPointerException, 3 any other exception. For 4 and 5 the remaining lines are still read,
	 * draining the reply, then discarded. The local iStatus shadows the field.
	 */
	public int getFileData() {   // for remote readFiles via HttpUrl's

	fileLinesVector = new Vector(10);

	String sLine;
	int    iStatus = 0;
	int    i;

	try {

		sLine = readLine();
		if (sLine != null) {
		    i = sLine.indexOf("<html>");
		    if (i >= 0) {
			iStatus = 4;  // remote HTTP came back with an HTML file
		    } else {
			i = sLine.indexOf("Zero Bytes");
			if (i >=0) {
			    iStatus = 5; // 'zero bytes file' encountered
			} else {
			    fileLinesVector.addElement(sLine);
			}
		    }
		    while ((sLine = readLine()) != null) {
			fileLinesVector.addElement(sLine);
		    }
		} else {
		    iStatus = 6;
		}
	}
	catch (NullPointerException ne) {
	    iStatus = 1;
	}
	catch (Exception e) {
	    iStatus = 3;
	}
	if (iStatus >= 4) {
	    if (fileLinesVector.size() > 0) {
		fileLinesVector.removeAllElements();
	    }
	}
	return iStatus;

    }

    public Vector getfileLines() {
	return fileLinesVector;
    }

    public int read(byte []b) throws IOException {
      return read(b,0,b.length);
    }

	public int read(byte []b, int off, int len) {

	  int nBytes;
	  int i;

      if (iDone>=fileSize) {
	    closeFileFromServer();
	    return -1;
      }
      if (iOfs >= iPresent) { // need more data?
	    readMoreData(0);      // read as many bytes as possible
      }
        // A failed refill goes through reportError, which drops the buffer, so a null buffer means
        // end or error.
        if (fileBytes==null) return -1;

	    nBytes = iPresent - iOfs;

	    // Example: len 6000 with 4096 bytes buffered copies 4096 here, and the chained call below
	    // refills and copies the other 1904.
	    if (nBytes>len) nBytes = len;

		for (i=nBytes-1; i>=0; i--) {
		    b[off++] = fileBytes[iOfs++];
		}
		iDone += nBytes;
		len   -= nBytes;

        if (len>0) {
		    // Continues until len is filled or the file ends; a -1 from the chained call adds
		    // nothing.
		    i = read(b,off,len); // 'chain' to next read
		    if (i>0) nBytes+=i;
        }

       	if (iDone >= fileSize) closeFileFromServer(); // free buffers ASAP …

		return nBytes;
	}

	public int read() {
      if (iDone>=fileSize) {
	    closeFileFromServer();
	    return -1;
      }
          if (iOfs >= iPresent) { // need more data?
	    readMoreData(0);      // read as many bytes as possible
      }
            if (fileBytes==null) return -1;
            iDone++;
            // Masking keeps bytes 128 to 255 positive so they are not mistaken for the -1 end
            // marker.
            return fileBytes[iOfs++] & 0xFF;
	}

	public Vector readFileIntoVector()
		throws JHLException {

        // Under the newer protocol a fileSize of 0 means the stream was closed or failed, so the
        // stored error is thrown instead of returning an empty vector.
        if (!bOldLogic) {
	    if (fileSize==0) throw new JHLException(sError);
        }

	Vector v =new Vector();
	String s;

      while ((s=readLine()) != null) {
	    v.addElement(s);
      }
	return v;

	}

	/**
	 * Splits on CR, LF or CRLF and counts each terminator in iDone; bytes become characters in the
	 * platform's default charset.
	 */
	public String readLine() {

    if (bOldLogic) return readLineViaLxmp();

    String return_string = null;
    int iOfsNew;
    int nBytes;
    int iStart;
    String sTemp;

      if (iDone>=fileSize) {
	    closeFileFromServer();
	    return return_string;
      }
      if (iOfs >= iPresent) { // need more data?
	    readMoreData(0);      // read as many bytes as possible
      }
          if (fileBytes==null) return return_string;
          iStart = iOfs;

	/*
	 * now we know, that we do have some data available ...
	 */
	for (iOfsNew=iStart; iOfsNew<iPresent; iOfsNew++) {
	    // Example: buffered "ab\r\ncd" returns "ab" and adds 3 to iDone for the bytes and CR; the
	    // following LF is then skipped, leaving iOfs at "cd".
	    if (fileBytes[iOfsNew]==13 || fileBytes[iOfsNew]==10) {

	    	nBytes = iOfsNew-iOfs;
	    	if (nBytes<=0) {
			sTemp = "";
			iDone++;
            } else {
	    		sTemp = new String(fileBytes,iOfs,nBytes);
          		iDone  += nBytes+1; // also count LF (CR)
		}
		iOfs = iOfsNew+1;
		if (fileBytes[iOfsNew]==13) { // needs to check on just 1 additional character!

	            	// The CR was the last buffered byte, so readMoreData(1) refills and drops a
	            	// leading LF there.
	            	if (iOfs>=iPresent) {
		    		readMoreData(1); // CR
		    		return sTemp;
	            	}
            	if (fileBytes[iOfs]==10) {
            		iDone++;
	            	iOfs++;
		}

		}
		return sTemp;
	    }
	}

	/*
	 * if we did not detect EOL chars in buffer --> return all bytes received up to now
	 */
	nBytes = iOfsNew-iStart;
	// No terminator in the buffer: take what is there and append the rest of the line from the
	// next chunk; at end of file the partial line is returned as it is.
	if (nBytes>0) {
	    return_string = new String(fileBytes,iStart,nBytes);
	    iDone  += nBytes;
	    iOfs   = iPresent;
	/*
  	 * read remaining characters from server
  	 */
	    sTemp = readLine();
	    if (sTemp!=null) {
		return_string +=sTemp;
	    }
	}
	return return_string;

	}

        /**
         * Opens "/" plus fileName through lxmp.getFile on the first call, then returns its lines
         * until null. At that point it closes the reader and marks the state so no further reads
         * happen. An IOException stores its message in sError and stops reading.
         */
        private String readLineViaLxmp() { // old protocol => go via LXRD

	String return_string =null;

         if (iStatus==0) {
	   iStatus = -1;
	   try {
                String s ="/"+fileName;
                bRead=lxmp.getFile(s);
                if (bRead!=null) { // connection OK
	    	    iStatus= 1;
                }
	   } catch (IOException i) {
	    		sError = i.getMessage();
	                bRead  = null;
	   }
         }

         if (iStatus>0) {
	  try {
	     return_string = bRead.readLine();
             if (return_string==null) {
                  lxmp.closeFile(bRead); // close this hi-level stream
                  bRead   =null;
                  iStatus =-1;           // don't read again
             }
	  } catch (IOException i) {
	              sError = i.getMessage();  // may return a null!
	              return_string = null;
                  bRead   =null;
	              iStatus =-1;            //  don't read
	  }
         }

	 if (bDISABLE) return_string = null;

	return return_string;
	}

	/**
	 * Builds a fresh buffer holding any unread bytes followed by new data. Its size is the bytes
	 * still due plus those kept, capped at 4096. With fileSize 10000, iDone 6000 and nothing kept,
	 * 4000 bytes are requested. readIntoBuffer may deliver fewer, and iPresent grows by what
	 * arrived. A nonzero status also skips a leading LF that completes a CR.
	 */
	private void readMoreData(int status) {

    int  sizeLeft;
    int  nBytesOld;
    int  nBytesToRead;
    int  nBytesRead;
    int  iOfsTarget;
    byte[] tempBuf;

    tempBuf = null;
    nBytesOld = iPresent-iOfs;
    if (nBytesOld<0) {
      // debugging (this case should NEVER occur ...)
      LxmpUtils.ConsMesg("readMoreData [internal error]: iOfs = "+iOfs+"; iPresent = "+iPresent);
      nBytesOld = 0;
    }
    sizeLeft = fileSize - iDone + nBytesOld;

            if (sizeLeft<=0) {
                closeFileFromServer();
                return;
		}

		if (sizeLeft>4096)
		    sizeLeft = 4096;

		tempBuf = new byte[sizeLeft];

		iOfsTarget = 0;
	    while (iOfsTarget<nBytesOld) {
			tempBuf[iOfsTarget] = fileBytes[iOfs];
			iOfsTarget++;
			iOfs++;
		}

		fileBytes = tempBuf;
		iOfs = 0;
	    iPresent = nBytesOld;

		nBytesToRead = sizeLeft-iPresent;
	    if (nBytesToRead>0) {
                try {
			    nBytesRead = lxmp.readIntoBuffer(fileBytes,iPresent,nBytesToRead);
                            if (nBytesRead > 0) {    // some bytes were received ...
				iPresent += nBytesRead;
			    } else if (nBytesRead < 0) {
				reportError("expected "+nBytesToRead+" bytes, EOF reported");
                            } else {
				reportError("expected "+nBytesToRead+" bytes, received "+nBytesRead);
                            }
                } catch(IOException i) {
			    reportError(LxmpUtils.getExceptionText(i));
		}
	    }

	    // skip the LF that follows a CR consumed by the previous readLine
	    if (status!=0 && iPresent>0 && fileBytes[0]==10){
		iDone++;
		iOfs = 1;
            }
	}

    /**
     * closeFileFromServer clears sError, so the message must be stored after it; callers then find
     * a null buffer and fileSize 0.
     */
    private void reportError(String sError) { // sequence is critical here!

	closeFileFromServer();

	this.sError = sError;

	LxmpUtils.ConsMesg(this.sError);
	Thread.dumpStack(); // debugging!
	return;
    }

    /**
     * Decides bOldLogic; connections that are not remote use the newer protocol. For a remote one,
     * the OutPost's version comes from the cache, or is fetched once with getVersionInfo and
     * stored, with an absent one kept as "". Versions that compare greater than "0129" use the
     * newer protocol: "0130" gives false, while "0129" or "" gives true. It also resets the older
     * reader's state.
     */
    private void setOutpost() {

	int iIdx;
	boolean bNewVersion;
	String sThis;
	String sVersion;

	iStatus = 0;
	bOldLogic =lxmp.isRemote();
	sVersion = "not set";
	sThis = null;

    if (bOldLogic) {
	OutPost op = lxmp.getOutPost();
	iIdx  = vServers.indexOf(op);
	bNewVersion = true;

	if (iIdx >= 0 && iIdx < vVersion.size()) {
	    bNewVersion = false; // do no trace, if same version
	    sThis = (String) vVersion.elementAt(iIdx);
	} else {
	    vServers.addElement(op);
	    iIdx = vServers.size()-1;
	    sThis = LxmpUtils.getVersionInfo(lxmp,3);
	    if (sThis == null) sThis = "";
	    vVersion.addElement(sThis);
	}

	bOldLogic =  sThis.compareTo("0129") > 0 ? false : true;

	if (bNewVersion) LxmpUtils.DebgMesg("++ srv = "+lxmp.getHostName()+": version = "+sThis+"; bOldLogic = "+bOldLogic);
    }
  }
}
