/**
 * A service folder (type 14): holds the configurations of one service. The service definition
 * file, its type, the maximum number of companies and the server sub-directory of the
 * configuration files come from the component list.
 */
public class ServiceFolder extends Folder
{
	private String sServiceFile;
	private String sServiceType;
	private int iMaxCompanies;
	private String sSubDirectory;

	/**
	 * An empty service folder.
	 */
	public ServiceFolder()
	{
		super();
		// Type 14 marks a service folder.
		setFolderType(14);
	}

	/**
	 * Sets the service details.
	 * @param serviceFile the service definition file
	 * @param serviceType the service type
	 * @param maxCompanies the maximum number of companies
	 * @param subDirectory the sub-directory of the configuration files
	 */
	public void setServiceDetails(String serviceFile, String serviceType, int maxCompanies, String subDirectory)
	{
		// All four are set together. Until this is called the strings are null and the maximum is
		// 0.
		sServiceFile = serviceFile;
		sServiceType = serviceType;
		iMaxCompanies = maxCompanies;
		sSubDirectory = subDirectory;
	}

	public String getServiceFile()
	{
		return sServiceFile;
	}

	public String getServiceType()
	{
		return sServiceType;
	}

	public int getMaxCompanies()
	{
		return iMaxCompanies;
	}

	public String getSubDirectory()
	{
		return sSubDirectory;
	}
}
