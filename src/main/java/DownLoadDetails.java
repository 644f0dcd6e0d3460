/**
 * Runs the whole customer-details step for a call from its constructor alone. It shows a details
 * dialog and uploads the entered text for the call as service_info.xml. For the Support Portal
 * channel, it also moves a stored call file from the server onto the same call. Callers read the
 * outcome afterwards through isUpdated, isValidData and getErrorText.
 */
public class DownLoadDetails {
	
	/**
	 * Set to false only when the dialog returns no details; a read error leaves it true, with
	 * sError set.
	 */
	private boolean dataCheck=true;
	private String sError;
	private boolean updated;
	
	public boolean isUpdated() {
		return updated;
	}
	
	public boolean isValidData() {
		return dataCheck;
	}
	
	public DownLoadDetails(LxmpConnection con,String sChannel,String callId,boolean bSave) {
		
		updated = false;
		
		if(sChannel == null) sChannel="Undefined Service";
		
		CustomerDetailsDialog dlg=new CustomerDetailsDialog(LxPortal.parentFrame,con,"Customer Details",sChannel,bSave);
		
		// A read error ends the step before the dialog is ever shown.
		if(dlg.sReadError != null) {
			sError=dlg.sReadError;
			dlg.dispose();
			dlg=null;
			
			return;			
		}
		
		dlg.setVisible(true);
		
		
		String sText=dlg.getDetails();
		
		if(sText == null) {
			updated=false;
			dataCheck=false;
			sError=dlg.getError();
			return;
		}
		
		try {
			updated=LxmpUtils.stuffDataWithOutput(con, callId, "service_info.xml", sText, LxPortal.bUseUTF8);
			
			// When the upload fails, the connection's error text becomes the error, if the
			// connection reports one.
			if(!updated) {
				LxmpError err=con.getErrorInfo();
				
				if(err != null)
					sError=err.Text;
				
			}else if(sChannel.equalsIgnoreCase("Support Portal")) {
				
				// Errors in this block are only printed, so updated keeps the result of the first
				// upload.
				try {
					// For callId "42", the path is ChannelsStore/SP_Call_Info/call42.xml. Its
					// lines are rejoined with \n, uploaded as call42.xml, and the server copy is
					// then deleted.
					String spath="ChannelsStore/SP_Call_Info/call"+callId+".xml";
					
					if(LxPortal.lxmpLogin.isServerFile(spath)) {
						
						StringBuffer sBuf=new StringBuffer();
						getFilefromServer gffs=new getFilefromServer(LxPortal.lxmpLogin,spath);
						
						try {
							String sLine;
							
							while((sLine=gffs.readLine()) != null)
								sBuf.append(sLine+"\n");
							
							updated=LxmpUtils.stuffDataWithOutput(con,callId,"call"+callId+".xml",sBuf.toString(),LxPortal.bUseUTF8);
							LxPortal.lxmpLogin.deleteFile(spath);
							
							return;
							
						}catch(JHLException jhe) {
							LxmpUtils.ConsMesg("DownLoadDetails ("+spath+") failed");
							LxmpUtils.ConsMesg(LxmpUtils.getExceptionText(jhe));
							
							jhe.printStackTrace();
						}
						
					}
					
				}catch(EpicException ee) {
					ee.printStackTrace();
					
				}catch(Exception ae) {
					ae.printStackTrace();
				}
			}
		}catch(JHLException je) {
			updated=false;
			
			LxPortal.writeLog(this,je.getMessage(),8);			
			MessageDialog.okMessage("Error",je.getMessage()+" customer details");			
		}
	}
	
	public static void deleteCaseDescription(String scallId) {
		
		String s="ChannelsStore/SP_Call_Info/call"+scallId+".xml";
		
		try {
			LxPortal.lxmpLogin.deleteFile(s);
		}catch(EpicException ee) {
			ee.printStackTrace();
		}
	}
	
	public String getErrorText() {
		return sError;
	}
	
}
