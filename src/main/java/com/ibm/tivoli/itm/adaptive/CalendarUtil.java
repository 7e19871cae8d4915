package com.ibm.tivoli.itm.adaptive;

import candle.fw.model.RequestContext;
import candle.fw.model.RequestException;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SecurityKey;
import candle.fw.util.TepDataProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

class CalendarUtil extends AdaptiveException
{
	private static final long serialVersionUID = 0L;
	
	/**
	 * Default exit status value. 
	 */
	public static final int RC_SUCCESS = 0;

	/**
	 * The exit status value of the command when there is incorrect option specified.
	 * <br>
	 * Description of the return values:<br>
	 * "1" Syntax error (invalid option in the command, missing option's argument,
	 *     missing a required parameter, an unexpected argument, and so on).
	 */
	public static final int RC_SYNTAXERROR_OR_HELP = 1;
	
	/**
	 * The exit status value of the command when user does not have permission.
	 */
	public static final int RC_NO_PERMISSION = 2;

	/**
	 * The exit status value of the command when the server version is not supported.
	 */
	public static final int RC_VERSION_MISMATCH = 3;

	/**
	 * The exit status value of the command when communication with the server fails.
	 */
	public static final int RC_COMM_ERROR = 4;

	/**
	 * The exit status value of the command when session time out expires.
	 */
	public static final int RC_TIMEOUT = 5;

	/**
	 * The exit status value of the command when login fails.
	 */
	public static final int RC_INPUT_ERROR = 6;

	/**
	 * The exit status value of the command when the server reports an unexpected error.
	 */
	public static final int RC_SERVER_EXCEPTION = 7;

	/**
     * The exit status value of the command when the command has failed to run.
	 */
	public static final int RC_COMMAND_ERROR = 8;


	/**
	 * The exit status value of the command when an invalid object is specified.
	 */
	public static final int RC_INVALID_OBJECT = 9;
	
	/**
	 * The exit status value of the command when a duplicate object is found.
	 */
	public static final int RC_DUPLICATE_OBJECT = 10;

	/**
	 * The exit status value of the command when the command has partial success to run.
	 */
	public static final int RC_PARTIAL_SUCCESS = 11;

	/**
	 * The exit status value of the command when the command has unknown error to run.
	 */
	public static final int RC_UNKNOWN = 99;
	
    public User loginUser;
    public TepDataProvider tdp;
    public RequestContext context;
    public String m_baseServerURL;
    /**
     * m_logger is null until initLogging runs. Every method here logs through it, so initLogging
     * must be called first.
     */
    public static Logger m_logger = null;
    public static Level m_loggingLevel = null;
    public static String m_candleHomeDir = "";
    public static String m_loggingDir = "";
    
//  Class name
    private static String CLASSNAME;
    
	/**
	 * connectToTEPS validates with these static values, so they must be set before it is called.
	 */
	protected static String m_loginUID = "";
	
	protected static String m_loginPwd = "";

    //  Separator string for login UID/PW. 
    public static final String LOGIN_SEPARATOR = "\n";

	
    // Holds the full string name of the current locale.
    public static String m_currentLocaleString = null;

    // Replace a single backslash character with two backslash chars so that String.replaceAll()
    // can be used several times in a row.
    public static final String SINGLE_BACKSLASH = "\\\\";
    /**
     * As Java literals these hold two and eight backslashes. The first is a regex that matches one
     * backslash, and the second is a replaceAll replacement that writes two, so each backslash in
     * the input becomes two.
     */
    public static final String DOUBLE_BACKSLASH = "\\\\\\\\";

    /**
     * Korean Culture String.
     */
    public static final String KOREAN_LANGUAGE = "ko";

    /**
     * Message Bundle for CLI render.
     */
    public static ResourceBundle m_messages = null;

    /**
     * Resource file for import calendar messages.
     */
    public static final String RESBUNDLE_IMPORTCALENDAR =
    	"com/ibm/tivoli/itm/adaptive/ImportCalendarMessages";

    /**
     * Resource file for export calendar messages.
     */
    public static final String RESBUNDLE_EXPORTCALENDAR =
    	"com/ibm/tivoli/itm/adaptive/ExportCalendarMessages";
    
    /**
     * Constructor for the CalendarUtil. Just create a CalendarUtil object
     * so that one can call the protected methods.
     */
    public CalendarUtil ()
    {
    	CLASSNAME = CalendarUtil.class.getName();
    }
    
	/**
	 * Creates a TEPS data provider and validates user credentials to
	 * ensure they are valid.
	 */
    protected void connectToTEPS (String host) throws AdaptiveException, Exception
	{
		m_logger.entering (CLASSNAME, "connectToTEPS");

		// Set the host name.
		context = new RequestContext();
		context.setHost (host);
		m_baseServerURL = "http://" + host + ":" + 1920;
		CNPGlobalAppContext.putProperty("cnp.http.url.DataBus",
               m_baseServerURL +
               "///cnp/client/ior/" +
               "CTDataBus::Manager");
		try
		{
			try
			{
				// Any failure while initialising the security key is reported as a connection
				// failure with RC_COMM_ERROR instead of being passed on.
				SecurityKey.init (context);
			}
			catch (Exception ee)
			{
				m_logger.log(Level.SEVERE, "Communication with TEPS could not be established..");
				throw new AdaptiveException (m_messages, "no_server_connection",
						new Object [] {m_baseServerURL}, RC_COMM_ERROR);
			}
			tdp = new TepDataProvider (context);
			m_logger.info ("Connected to TEPS, Validating User Credentials..");
			// Display  Validating User Credentials
			System.out.println(m_messages.getString("user_validation"));
			// Credentials must be validated before the version check, because that check reads the
			// loginUser set by this call.
			validateUserCredentials(m_loginUID, m_loginPwd);
			m_logger.info ("User credentials authorized successfully.");
			validateServerVersion();
		}
		catch (IOException io)
		{
			m_logger.log (Level.SEVERE, "Communication with TEPS could not be established..");
			// This is also reached when validateServerVersion finds no logged-in user and throws
			// IOException, so both cases give no_server_connection.
			throw new AdaptiveException (m_messages, "no_server_connection",
					new Object [] {m_baseServerURL}, RC_COMM_ERROR);
		}
		catch (AdaptiveException ae)
		{
			// AdaptiveException is rethrown unchanged so its return code is kept. The exiting log
			// entry is skipped whenever an exception leaves this method.
			throw ae;
		}
		m_logger.exiting (CLASSNAME, "connectToTEPS");
	} // end of connectToTEPS() method
	
	/**
	 * Checks the user credentials to ensure they are valid.
	 *
	 * @param loginId the login ID to check.
	 * @param password the password to check.
	 *
	 */
	protected void validateUserCredentials(String loginId,String password) throws AdaptiveException, Exception
	{
		m_logger.entering (CLASSNAME, "validateUserCredentials");
		try
		{
			m_logger.log (Level.INFO, "Authorizing TEP User Credentials");
			loginUser = tdp.authorizeUser (loginId, password);
			UserManager.setCurrentUser (loginUser);
		}
		catch (RequestException re)
		{
			// Request error codes map to exit codes: -108 gives RC_COMM_ERROR, -109 gives
			// RC_INPUT_ERROR, and anything else gives RC_SERVER_EXCEPTION with the logging
			// directory in the message.
			int errorCode = re.getErrorCode ();
			// Server not responding.
			if (errorCode == -108)
			{
				throw new AdaptiveException(m_messages,
						"no_server_connection",
						new Object[] { m_baseServerURL },
						RC_COMM_ERROR);
			}
			// User authorization failed.
			else if (errorCode == -109)
			{
				m_logger.severe("User TEPS credentials failed authorization.");
				m_logger.info("authorization failure exception properties: " +
						re.getProperties());
				throw new AdaptiveException(m_messages,
						"invalid_login",
						new Object[] { m_baseServerURL },
						RC_INPUT_ERROR);
			}
			else
			{
				m_logger.severe("Credentials authorization request failed with error code " + errorCode);
				throw new AdaptiveException(m_messages,
						"unexpected_error",
						new Object[] { m_loggingDir },
						RC_SERVER_EXCEPTION);
			}
		}
		m_logger.exiting (CLASSNAME, "validateUserCredentials");
	}

	private void validateServerVersion() throws IOException, AdaptiveException, Exception
	{
		m_logger.entering (CLASSNAME, "validateServerVersion");
		try
		{
			// The version is only logged. Support is decided by the feature flag, not by comparing
			// this string.
			String version = (String) loginUser.getProperty ("-1024");
			m_logger.info ("TEPS returned version = " + version);
			boolean supported = CNPGlobalAppContext.isFeatureSupported ("-17046");
			if (!supported)
			{
				// Unsupported version.
				m_logger.log(Level.SEVERE, "Server version Unsupported.");
				throw new AdaptiveException(m_messages, "server_version_unsupported",
						new Object [] {m_baseServerURL}, RC_VERSION_MISMATCH);
			}
		}
		catch (NullPointerException e)
		{
			// Any NullPointerException in the block, such as one from a null loginUser, becomes an
			// IOException that connectToTEPS turns into RC_COMM_ERROR.
			m_logger.info ("loginUser was null threw NullPointerException");
			m_logger.log (Level.SEVERE, "default user couldn't be obtained, assuming server is down", e);
			throw new IOException("No_Server_Communication");
		}
		catch (ClassCastException e)
		{
			// The version property was not a String.
			throw new AdaptiveException(m_messages, "server_version_unsupported",
					new Object[] { m_baseServerURL },
					RC_VERSION_MISMATCH);
		}
		m_logger.exiting (CLASSNAME, "validateServerVersion");
	}
    
    /**
     * Initializes the logging framework. This should get called at the start of all CLI classes. 
     * @param main_logger the logger of the main class calling this method
     * @throws IOException 
     * @throws Exception 
     */
    public static void initLogging(Logger main_logger) throws IOException, Exception
    {
        // A logger passed in by the caller is used as it is, and m_loggingDir is then left
        // unchanged.
        if (main_logger != null)
        {
            // The calling method already set up a logger so store it for later.
        	m_logger = main_logger;
        }
        else
        {
            // If we reach here, then either JUnit is running or a direct call
            // was made to the CLI. In any case, use any existing logger if one
            // has been set up.
            m_logger = Logger.getLogger("CalendarImportExport");
            m_loggingLevel = Level.FINEST; //Levels: SEVERE(highest), WARNING, INFO, CONFIG, FINEST(lowest)
            m_logger.setLevel(m_loggingLevel);
            try
            {
            	// m_loggingDir is set before the FileHandler is opened, so it keeps its value even
            	// if opening fails. A limit of 0 means no size cap, and a count of 6 keeps up to
            	// six files, numbered through %g.
            	m_loggingDir = m_candleHomeDir + File.separator + "logs" + File.separator;
                // Default file name contains %g for increment counter.
                FileHandler fh = new FileHandler(m_candleHomeDir + File.separator + "logs" + File.separator +
                "CalendarImportExportCLI_%g.log", 0, 6);
                // Use the simple default format.
                fh.setFormatter(new SimpleFormatter());
                m_logger.addHandler(fh);

                // Disable output to console if it was enabled in the logging.properties file.
                Handler handlers[] = m_logger.getParent().getHandlers();
                for (int i = 0; i < handlers.length; i++)
                {
                    if (handlers[i] instanceof ConsoleHandler)
                    {
                    	// The parent is the root logger, so removing its console handler stops
                    	// console logging for every logger in the JVM.
                    	m_logger.getParent().removeHandler(handlers[i]);
                    }
                }
            }
            catch (IOException ex)
            {
                // If the FileHandler couldn't be created, send the output to the console instead.
                // Don't disturb the current level though.
                Handler handlers[] = m_logger.getParent().getHandlers();
                for (int i = 0; i < handlers.length; i++)
                {
                    if (handlers[i] instanceof ConsoleHandler)
                    {
                        // Use the simple default format.
                        handlers[i].setFormatter(new SimpleFormatter());
                    }
                }
            }
        }
    } 
    
    /**
     * Extract numeric components from the specified input string and return
     * an array of the same. Traverse the input string and collect consecutive
     * digits, separated by arbitrary amounts of whitespace or non-digit
     * characters.
     *
     * @param inputStr  Input string from which to extract numbers.
     * @return          Array of Integers representing the Numeric Components 
     *                  found in the input string.
     * @throws Exception   Parsing failed
     * @throws IllegalArgumentException An attempt to parse a string for an integer value fails
     */
    public static Integer[]  getNumbers(String inputStr) throws Exception, IllegalArgumentException
    {
        m_logger.entering(CLASSNAME, "getNumbers");
        ArrayList numList = new ArrayList();

        // Each run of digits becomes one number, so "v12.3 build 045" gives [12, 3, 45]. Input
        // with no digits, including an empty string, gives an empty array, and null input throws
        // NullPointerException. A run above 2147483647 makes Integer.parseInt throw
        // NumberFormatException.
        for (int i = 0; i < inputStr.length (); i++)
        {
            if (Character.isDigit (inputStr.charAt (i)))
            {
                // Collect the numeric context; stop at non-digit chars.
                int j = i;
                for (j = i + 1; j != inputStr.length (); j++)
                {
                    if (!Character.isDigit(inputStr.charAt(j)))
                    {
                        break;
                    }
                }
                numList.add (Integer.parseInt (inputStr.substring (i, j)));
                // Setting i to j skips the run. The loop's i++ then steps past the non-digit at j,
                // which cannot start a number.
                i = j;
            }
        }

        Integer[] returnArray = new Integer[numList.size()];
        for (int i = 0; i < numList.size(); i++)
        {
          returnArray[i] = (Integer) numList.get(i);
        }
        m_logger.exiting(CLASSNAME, "getNumbers");
        return returnArray;
    }
}
