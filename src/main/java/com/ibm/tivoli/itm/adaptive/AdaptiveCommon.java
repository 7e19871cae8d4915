package com.ibm.tivoli.itm.adaptive;

import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.CalendarHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestContext;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.util.AffinityHelper;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SecurityKey;
import candle.fw.util.SituationFormula;
import candle.fw.util.TepDataProvider;
import candle.kjr.trace.Client;
import candle.kjr.util.Affinity;

import com.ibm.tivoli.itm.workspace.cli.AppResourceBundleLoaderImpl;
import com.objectspace.jgl.Array;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * common parent class for the adaptive monitoring CLI classes
 */
class AdaptiveCommon extends AdaptiveException
{
  private static final long serialVersionUID = 0L;  
  /**
   * These return codes travel with AdaptiveException and are what displayAdaptiveExceptionMsg
   * returns.
   */
  public static final int RC_SUCCESS = 0;
  public static final int RC_SYNTAXERROR_OR_HELP = 1;
  public static final int RC_NO_PERMISSION = 2;
  public static final int RC_VERSION_MISMATCH = 3;
  public static final int RC_COMM_ERROR = 4;
  public static final int RC_TIMEOUT = 5;
  public static final int RC_INPUT_ERROR = 6;
  public static final int RC_SERVER_EXCEPTION = 7;
  public static final int RC_COMMAND_ERROR = 8;
  public static final int RC_INVALID_OBJECT = 9;
  public static final int RC_DUPLICATE_OBJECT = 10;
  public static final int RC_UNKNOWN = 99;
  protected static int m_returnCode = RC_SUCCESS;
  
  public static final String HTTP_PATH_DEFAULT = "///cnp/kdh/lib/classes/";
  /** TEPS user authenticated successfully during login */
  public User m_loginUser;

  /** the TEPS data provider */
  public TepDataProvider m_tdp;

  /** the TEPS server connection info */
  public RequestContext m_context;

  /** Stores the passed servers http base URL. */
  public String m_baseServerURL;

  /** Stores the servers http URL for the class path.*/
  public String m_serverHttpUrl;

  /** logging componenets */
  public static Logger m_logger = null;
  public static Level m_loggingLevel = null;

  /** Dynamically determined symbols and such.  Set when the CLI inits */
  public static String m_candleHomeDir = "";
  public static String m_loggingDir = "";
  public String m_tepJarsDir = "";
  public String m_tepsJarsDir = "";
  public String m_platformInterp = "";

  /** login information passed by the user and used to pre-authenticate */
  protected String m_loginUID = "";
  protected String m_loginPwd = "";

  /** server name - defaults are set now but can be optionally overridden later */
  protected static String m_hostName = "localhost";
  /**
   * Host and port are static defaults used when -HN is absent or carries no port, and every
   * instance shares them.
   */
  protected static String m_portArg = "1920";

  protected boolean m_serverIsLocal = false;
  
  /** prevents loading of the same bundle over and over */
  protected HashMap m_loadedAppBundles = new HashMap();

  /** valid predicate operators */
  protected static String m_predicateOperators[] = new String[] { "NE", "EQ", "LT", "GT", "LE", "GE" };
  
  /** situation name as passed by the caller - could be either long or short name */
  protected String m_sitNameArg;

  /** short name of the situation */
  protected String m_sitName;

  /** situation object and formula, used when already set */
  protected static PBasedModel m_situationObject = null;
  protected static SituationFormula m_situationFormula = null;
  
  /** attribute formula path hashtable (key only) of the attributes used in the situation formula */
  private static HashMap formulaAttrs = new HashMap();

  /** class name used for logger entering/exiting */
  private static String CLASSNAME;
  public static final String RESBUNDLE_COMMON = "com/ibm/tivoli/itm/adaptive/AdaptiveCommonMessages";
  public static final String RESBUNDLE_DISPLAY = "com/ibm/tivoli/itm/adaptive/AdaptiveCLIDisplayText";
  /** message resources */
  public static ResourceBundle m_commonMsgs = null;
  public static ResourceBundle m_commandMsgs = null;
  public static ResourceBundle m_displayMsgs = null;

  /** shared bundle loading support */
  public static AppResourceBundleLoaderImpl m_bundleLoader = null;
  protected static String m_resourcesDir = ""; 

  /** app resource bundle constants */
  public static final String RESBUNDLE_LIST_SIT_ATTRS = "com/ibm/tivoli/itm/adaptive/ListSitAttrsMessages";
  public static final String RESBUNDLE_LIST_OVERRIDEABLE_SITS = "com/ibm/tivoli/itm/adaptive/ListOverrideableSitsMessages";
  public static final String RESBUNDLE_SET_OVERRIDE = "com/ibm/tivoli/itm/adaptive/SetOverrideMessages";
  public static final String RESBUNDLE_LIST_OVERRIDES = "com/ibm/tivoli/itm/adaptive/ListOverridesMessages";
  public static final String RESBUNDLE_DELETE_OVERRIDE = "com/ibm/tivoli/itm/adaptive/DeleteOverrideMessages";
  public static final String RESBUNDLE_SUGGEST_BASELINE = "com/ibm/tivoli/itm/adaptive/SuggestBaselineMessages";
  public static final String RESBUNDLE_ACCEPT_BASELINE = "com/ibm/tivoli/itm/adaptive/AcceptBaselineMessages";

  /**
   * Constructor loads resource bundles.
   */
  public AdaptiveCommon()
  {
    // Every new instance resets the static bundles and CLASSNAME.
    CLASSNAME = AdaptiveCommon.class.getName();
    
    m_commonMsgs = PropertyResourceBundle.getBundle(RESBUNDLE_COMMON, Locale.getDefault());
    m_displayMsgs = PropertyResourceBundle.getBundle(RESBUNDLE_DISPLAY, Locale.getDefault());
  }

  /**
   * validate the login credentials with the TEPS.
   * @param uid The TEPS user ID
   * @param pw The unencrypted password for the user
   * @exception AdaptiveException thrown if an error occurs during authorization
   */
  protected void validateUserCredentials( String uid, String pw )
          throws AdaptiveException
  {
    // m_tdp must already exist (set in connectToTEPS) and m_logger must exist (created once -CH is
    // parsed).
    m_logger.entering(CLASSNAME, "validateUserCredentials");
    try {
      m_logger.log(Level.INFO, "Authorizing TEP User Credentials");
      m_loginUser = m_tdp.authorizeUser(uid, pw);
    }
    catch (RequestException e)
    {
      // Error codes map to return codes: -108 gives RC_COMM_ERROR, -109 gives RC_INPUT_ERROR, and
      // anything else gives RC_SERVER_EXCEPTION.
      int rc = e.getErrorCode();
      if (rc == -108) {
        // no communication with the server
        throw new AdaptiveException(m_commonMsgs, "no_server_connection",
                new Object[] {m_baseServerURL}, RC_COMM_ERROR);
      }
      else if (rc == -109) {
        // invalid login
        m_logger.severe("User TEPS credentials failed authorization.");
        m_logger.info("authorization failure exception properties: "+e.getProperties());
        throw new AdaptiveException(m_commonMsgs, "invalid_login",
                new Object[] {m_baseServerURL}, RC_INPUT_ERROR);
      }  
      else {
        // pass up a general error
        m_logger.severe("Credentials authorization request failed with error code "+rc);
        throw new AdaptiveException(m_commonMsgs, "unexpected_error",
                new Object[] {m_loggingDir}, RC_SERVER_EXCEPTION);
      }
    }
    m_logger.exiting(CLASSNAME, "validateUserCredentials");
  }

  /**
   * connect to TEPS via the RequestContext - does all pieces such as TDP and User validation
   * @param serverName The hostname of the TEPS server 
   * @exception AdaptiveException if the connection, the user validation or the version check fails
   */
  protected void connectToTEPS( String serverName )
          throws AdaptiveException
  {
    m_logger.entering(CLASSNAME, "connectToTEPS");
    // set up the request context and connect to TEPS
    m_context = new RequestContext();
    m_context.setHost(serverName);

    // set the property that determines the DataBus IOR URL
    CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", m_baseServerURL+"///cnp/client/ior/"+"CTDataBus::Manager");
    // The DataBus URL above is built from m_baseServerURL, which only parseServerArg sets. It is
    // in place before SecurityKey and the data provider are created.
    try {
      SecurityKey.init(m_context);
      // get the TEPS TDP object based off the request context
      m_tdp = new TepDataProvider(m_context);

      // we should've connected - now we need to pre-authenticate the credentials (-LU -LP) and check server version
      m_logger.info("Connected to TEPS, Validating User Credentials..");
      System.out.println(m_commonMsgs.getString("user_validation"));
      validateUserCredentials(m_loginUID, m_loginPwd);
      m_logger.info("User credentials authorized successfully.");
      validateServerVersion();
    }
    catch (IOException e) {
      m_logger.log(Level.SEVERE, "Communication with TEPS could not be established..");
      throw new AdaptiveException(m_commonMsgs, "no_server_connection",
              new Object[] {m_baseServerURL}, RC_COMM_ERROR, e);
    }
    catch (AdaptiveException e) {
      throw e;
    }
    catch (Exception e) {
      throw new AdaptiveException(m_commonMsgs, "unexpected_error",
              new Object[] {m_loggingDir}, RC_COMM_ERROR, e);
    }
    m_logger.exiting(CLASSNAME, "connectToTEPS");
  }

  /**
   * verify the TEPS server version has the needed support we require
   */
  private void validateServerVersion() throws IOException,
          AdaptiveException, Exception {
    m_logger.entering(CLASSNAME, "validateServerVersion");
    try {
      // The version string is only logged; support is decided by the feature check below.
      String serverVersion = (String) UserManager.getDefaultUser().getProperty("-1024");
      m_logger.info("TEPS returned version = "+serverVersion);

      // check for server version support and if the version is NOT supported, error out
      if (!CNPGlobalAppContext.isFeatureSupported("-17046")) {
        m_logger.log(Level.SEVERE, "Server version Unsupported.");
        throw new AdaptiveException(m_commonMsgs, "server_version_unsupported",
                new Object[] {m_baseServerURL}, RC_VERSION_MISMATCH);
      }
    }
    catch (NullPointerException e) {
      // default user was null, we were probably not able to talk to the TEPS at all
      m_logger.info("UserManager.getDefaultUser() threw NullPointerException");
      m_logger.log(Level.SEVERE, "default user couldn't be obtained, assuming server is down", e);
      // Converting to IOException makes connectToTEPS report no_server_connection with
      // RC_COMM_ERROR.
      throw new IOException("No_Server_Communication");
    }
    catch (ClassCastException e) {
      // the version property was not of the expected type
      throw new AdaptiveException(m_commonMsgs, "server_version_unsupported",
              new Object[] {m_baseServerURL}, RC_VERSION_MISMATCH);
    }
    m_logger.exiting(CLASSNAME, "validateServerVersion");
  }

  /**
   * initialize the file logging below the candle home directory and the KCJRAS1 trace
   */
  public static void initLogging()
  {
    // The logs directory sits under the candle home. FileHandler does not create it, so if it is
    // missing the IOException branch below is taken.
    m_loggingDir = m_candleHomeDir + File.separator + "logs" + File.separator;
     // initialize the global logger instance and strip off the ConsoleHandler

    m_logger = Logger.getLogger("AdaptiveCommon");
    m_loggingLevel = Level.FINEST;
    m_logger.setLevel(m_loggingLevel);
    try {
      // rotating log files with no size limit, at most 6 of them
     FileHandler fh = new FileHandler(m_loggingDir+"AdaptiveMonitoringCLI_%g.log", 0 /* no size limit */, 6 /* max of 6 of them */);
      fh.setFormatter(new SimpleFormatter());
      m_logger.addHandler(fh);
      // The ConsoleHandler is removed from the parent logger. That stops console output for every
      // logger relying on that parent, not just this one.
      Handler[] handlers = m_logger.getParent().getHandlers();
      for (int i = 0; i < handlers.length; i++) {
        if (handlers[i] instanceof ConsoleHandler) {
          // strip out the ConsoleHandler that's inherited from parent
          m_logger.getParent().removeHandler(handlers[i]);
        }
      }
    }
    catch (IOException e) {
      // couldn't open the output file - keep the console output
      Handler[] handlers = m_logger.getParent().getHandlers();
      // When the file cannot be opened, the console stays the only output and uses the same
      // SimpleFormatter the file would have used.
      for (int i = 0; i < handlers.length; i++) {
        if (handlers[i] instanceof ConsoleHandler) {
          handlers[i].setFormatter(new SimpleFormatter());
        }
      }
    }
    // Start up KCJRAS1 logging
    System.setProperty("kjr.trace.mode", "LOCAL");    
    System.setProperty("kjr.trace.params", "ERROR (UNIT:SituationOverrideHelper DETAIL)");
    System.setProperty("kjr.trace.file", m_candleHomeDir + File.separator + "logs"
        + File.separator + "AdaptiveMonitoringCLI_KCJRAS1.LOG");
    Client.initialize(null);
  }

  /**
   * Terminate the KCJRAS1 client in an orderly fashion
   */
  protected static void terminateKCJRAS1Logging()
  {
    Client.terminate();
  }

  /**
   * parse the args that are common amongst the CLI parameters
   * @param argArray String array of command line arguments.
   * @exception AdaptiveException if required command line args are missing
   */
  protected void parseCommonArgs( String[] argArray )
          throws AdaptiveException
  {
    for (int i = 0; i < argArray.length; i++) {

      // Each switch that takes a value consumes the next argument by advancing i. A missing value
      // throws IllegalArgumentException, not AdaptiveException.
      if (argArray[i].equals("-HN")) {
        if (argArray.length < (i + 2))
          throw new IllegalArgumentException("Invalid server arguments");
        parseServerArg(argArray[i+1]);
        i++;
      }

      else if (argArray[i].equals("-CH"))
      {
        if (argArray.length < (i + 2))
          throw new IllegalArgumentException("Invalid arguments for candlehome parameter");
        // initLogging runs as soon as -CH is seen and is the only place m_logger is created. The
        // methods that log therefore rely on -CH having been passed.
        m_candleHomeDir = argArray[i+1];

        // now that we have -CH (home directory) we can init logging which requires that parameter
        initLogging();
        i++;
      }

      else if (argArray[i].equals("-BA"))
      {
        if (argArray.length < (i + 2))
          throw new IllegalArgumentException("Invalid arguments for interp parameter");
        m_platformInterp = argArray[i+1];
        i++;
      }

      else if (argArray[i].equals("-LU"))
      {
        if (argArray.length < (i + 2))
          throw new IllegalArgumentException("Invalid arguments for TEPS user parameter");
        m_loginUID = argArray[i+1];
        i++;
      }

      else if (argArray[i].equals("-LP"))
      {
        // The password is optional. If nothing follows, or the next argument starts with "-", it
        // is empty and i is not advanced, so that argument is parsed as the next switch. A
        // password beginning with "-" cannot be given.
        if (argArray.length < (i + 2))
          m_loginPwd = "";
        else
        {
          // if the next argument is another switch, the password is empty
          String pw = argArray[i+1];
          if (pw.startsWith("-")) {
            m_loginPwd = "";
          }
          else {
            m_loginPwd = argArray[i+1];
            i++;
          }
        }
      }

    } // loop thru all the commands and sub args 

    // catch the problems of missing information even before connecting to TEPS
    if (m_candleHomeDir == null || m_candleHomeDir.length() == 0)
      throw new AdaptiveException(m_commonMsgs, "invalid_input",
              new Object[] {m_loggingDir}, RC_INPUT_ERROR,
              new IllegalArgumentException("-CH (CANDLEHOME) argument is missing"));

    if (m_platformInterp == null)
      throw new AdaptiveException(m_commonMsgs, "invalid_input", 
              new Object[] {m_loggingDir}, RC_INPUT_ERROR,
              new IllegalArgumentException("-BA (BINARCH/INTERP) argument is missing"));

    // the host defaults to localhost but must not be null
    if (m_hostName == null)
      throw new AdaptiveException(m_commonMsgs, "invalid_input",
              new Object[] {m_loggingDir}, RC_INPUT_ERROR,
              new IllegalArgumentException("-HN (HOSTNAME) argument is missing"));

    // without a -HN value the URLs are built from the default host and port
    if (m_baseServerURL == null)
      parseServerArg(m_hostName);

    // The user ID must be non-empty, while the password may be empty.
    if (m_loginUID == null || m_loginUID.length() == 0)
      throw new AdaptiveException(m_commonMsgs, "invalid_input",
              new Object[] {m_loggingDir}, RC_INPUT_ERROR,
              new IllegalArgumentException("-LU (LOGIN_USERNAME) argument is missing or is an empty String"));

    // m_loginPwd can be empty String, but not null.
    if (m_loginPwd == null)
      throw new AdaptiveException(m_commonMsgs, "invalid_input",
              new Object[] {m_loggingDir}, RC_INPUT_ERROR,
              new IllegalArgumentException("-LP (LOGIN_PASSWORD) argument is missing"));
  }

  /**
   * determine server string and separate any embedded port into individual fields.
   * if the hostname parameter is empty, assume the user meant local
   */
  private void parseServerArg( String serverArg )
          throws AdaptiveException
  {
    // An empty -HN value keeps the current host and port, from which parseCommonArgs builds
    // m_baseServerURL and m_serverHttpUrl.
    if (serverArg == null || serverArg.length() <= 0) {
      // user didn't add hostname value, assume local
      m_serverIsLocal = true;
    }
    else {
      // strip http if found
      if (serverArg.toLowerCase().startsWith("http://")) {
        if (serverArg.length() <= 7)
          throw new AdaptiveException(m_commonMsgs, "invalid_input",
                  new Object[] {m_loggingDir}, RC_INPUT_ERROR,
                  new IllegalArgumentException("INVALID HOSTNAME"));
        serverArg = serverArg.substring(7);
      }

      // look for embedded port value that is being passed by the caller
      int colonIdx = serverArg.lastIndexOf(':');
      // Only a colon after index 1 splits off a port, and lastIndexOf picks the last colon.
      // Example: "myhost:1918" gives host "myhost" and port "1918", while "myhost" keeps the
      // current port, 1920 by default.
      if (colonIdx > 1) {
        m_portArg = serverArg.substring(colonIdx+1);
        m_hostName = serverArg.substring(0, colonIdx);
      }
      else {
        m_hostName = serverArg;
      }
      // now that the host and port are broken out, re-build the server
      // URL and HTTP URL so that the model code connects to the right TEPS

      m_baseServerURL = "http://"+m_hostName+":"+m_portArg;
      m_serverHttpUrl = m_baseServerURL + HTTP_PATH_DEFAULT;

      // a remote host is not local
      if (!m_hostName.equalsIgnoreCase("localhost") && !m_hostName.equals("127.0.0.1"))
        m_serverIsLocal = false;
    }
  }

  /**
   * loop forward on the args, begining from *after* the current index
   */
  protected int parseMultipleParameters( String argArray[], int currentIndex, ArrayList data )
  {
    // Collects the following arguments up to the next one starting with "-", then returns the
    // index of the last one consumed so the caller's loop resumes after them. Example:
    // {"-X","a","b","-Y"} with currentIndex 0 adds "a" and "b" and returns 2.
    for (int i = currentIndex+1; i < argArray.length; i++) {
      String nextArg = argArray[i];
      // stop at the next switch, the caller checks whether it is valid for the command
      if (!nextArg.startsWith("-"))
      {
        data.add(nextArg);
        currentIndex++;
      }
      else
        break;
    }
    return currentIndex;
  }

  /**
   * Create the directory paths from the candle home and architecture information. 
   */
  protected void constructNamedDirectoryPaths()
  {
    // handle NT vs UNIX type paths
    if (m_platformInterp.equalsIgnoreCase("winnt"))
    {
      // set paths for imported java libraries and resource bundles
      m_resourcesDir = m_candleHomeDir+"\\BIN\\jars\\resources\\";
      // Needs m_candleHomeDir and m_platformInterp from parseCommonArgs. "winnt" in any case
      // selects Windows paths directly under the candle home, and every other interp uses a
      // subdirectory named after it.
      m_tepJarsDir = m_candleHomeDir+"\\CNP\\";
      m_tepsJarsDir = m_candleHomeDir+"\\CNB\\classes\\";
    }
    else
    {
      // set paths for imported java libraries and resource bundles
      m_resourcesDir = m_candleHomeDir+"/"+m_platformInterp+"/ui/jars/resources/";
      // only interps starting with "l" get the jar directories, the others get null
      if (m_platformInterp.startsWith("l")) {
        // Only interps that start with a lower-case "l" get jar directories.
        m_tepJarsDir = m_candleHomeDir+"/"+m_platformInterp+"/cj/lib/";
        m_tepsJarsDir = m_candleHomeDir+"/"+m_platformInterp+"/cw/classes/";
      }
      else {
        m_tepJarsDir = null;
        m_tepsJarsDir = null;
      }
    }

    // drop the jar directories that don't exist
    if (m_tepJarsDir != null && !(new File(m_tepJarsDir)).exists())
      m_tepJarsDir = null;
    // Jar directories that do not exist become null, and the bundle loader is handed that null.
    if (m_tepsJarsDir != null && !(new File(m_tepsJarsDir)).exists())
      m_tepsJarsDir = null;

    // ensure the local resources directory exists
    File resourcesDir = new File(m_resourcesDir); 
    // The local resources directory is created when it is missing.
    if (!resourcesDir.exists())
      resourcesDir.mkdirs();
  }

  /**
   * display an exception message, main message, explanation if exists, remediation if exists.
   * some AdaptiveExceptions have a cause Exception object.
   * @param ae The AdaptiveException to display
   * @return the return code of the exception
   */
  protected static int displayAdaptiveExceptionMsg( AdaptiveException ae )
  {
    // This method is static and checks m_logger for null, so it can report errors raised before
    // -CH set up logging. The exception's return code is returned even if printing fails.
    try {
      Throwable t = ae.getCause();
      if (m_logger != null) {
        m_logger.log(Level.SEVERE, ae.getMessage());
      }
      System.err.println(ae.getMessage());

      // display an explanation if exist
      String optStr = ae.getExplanation();
      if (optStr != null) {
        System.err.println("\n "+optStr);
      }
      // display a remediation message if exists
      optStr = ae.getOperatorResponse();
      if (optStr != null) {
        System.err.println("\n "+optStr);
      }


      // display the wrapped exception if exists
      if (t != null) {
        if (m_logger != null) {
          m_logger.log(Level.SEVERE, "Exception caught:", t);
        }
        else {
          // Without a logger, the cause goes to standard output rather than standard error.
          System.out.println(t);
        }
      }
    }
    catch (Exception e) {
      // failed formatting the exception, so print the original stacktrace 
      ae.printStackTrace();
    }
    // return the exception return code
    return ae.getReturnCode();
  }

  /**
   * Get the all of the attributes within the situation and return as result arrays
   * @param sitName, the situation whose formula is used
   * @param names, the formula variable names.
   * @param descriptions, the short description
   * @param fpaths, the formula path keys
   */
  protected void getSituationAttributes( String sitName, ArrayList names, ArrayList descriptions,
                                         ArrayList fpaths )
          throws AdaptiveException
  {
    // get the attrs out of the compiled formula - they are in the proper order
    SituationFormula formula = getSituationFormula(sitName);

    // The formula keeps its attributes in formula order. names, descriptions and fpaths are filled
    // in step, so index i refers to the same attribute in all three.
    Array attrIDs = formula.getAttributeNames();

    // extract helpful information about the attributeIDs if any exist
    //  NOTE: there must be at least one or the query isn't valid
    if (attrIDs.size() > 0)
    {
      for (int i = 0; i < attrIDs.size(); i++) {

        // duplicates are not skipped so the positions stay aligned with the formula

        String attrID = (String)attrIDs.at(i);
        Attribute a = Attribute.getAttribute(attrID);

        // load if not already loaded
        String appName = (String)a.getProperty("-16030");
        // Each application's bundles are located once per instance. The map key is the application
        // name and the value is unused.
        if (!m_loadedAppBundles.containsKey(appName)) {
          m_bundleLoader.locateBundlesForApp(appName);
          m_loadedAppBundles.put(appName, null);
        }

        String desc = (String)a.getProperty("-16009");
        desc = desc.replaceAll("\n"," ");  // avoid multi-line descriptions!
        String fpath = (String)a.getProperty("-16003");

        // return results thru the passed parameters
        if (names!=null) names.add(attrID);
        if (descriptions!=null) descriptions.add(desc);
        if (fpaths!=null) fpaths.add(fpath);

        // formulaAttrs is static and private and only grows here, so it holds the formula paths of
        // every situation processed in this run. getConditionAttributes uses it to exclude formula
        // attributes.
        formulaAttrs.put(fpath, fpath);
      }
    }
    else
    {
      // WARNING - this should never happen
      m_logger.log(Level.SEVERE, "Situation "+sitName+" has no attributes");
      // A formula with no attributes ends the command with RC_UNKNOWN.
      throw new AdaptiveException(m_commonMsgs, "unexpected_error", 
              new Object[] {m_loggingDir}, RC_UNKNOWN);
    }
  }

  /**
   * Get the situation attributes that may be conditions (cannot already be one in the formula)
   * @param sitName, the situation to look at
   * @param names, the attribute names.
   * @param desc, short description
   * @param key, formula attribute path
   */
  protected void getConditionAttributes( String sitName, ArrayList names, ArrayList desc, ArrayList key )
          throws AdaptiveException
  {
    // get the situation object
    PBasedModel situationObject = getSituationObject(sitName);

    // get the first attr out of the formula - we need its application id for the attribute group
    SituationFormula formula = getSituationFormula(sitName);
    // The application id comes from the first formula attribute, so the formula must contain at
    // least one attribute.
    String applId = (String)Attribute.getAttribute((String)formula.getAttributeNames().at(0)).getProperty("-16002");

    // if we haven't captured all the attrs in the formula, do it now
    if (formulaAttrs == null || formulaAttrs.size() == 0) {
      getSituationAttributes(sitName, null,null,null);
    }

    // use the attribute group to retrieve the Attributes of the situation's application
    Enumeration enumeration = Attribute.getAttributesInGroup((String)situationObject.getProperty("-1032"), applId).elements();

    while (enumeration.hasMoreElements())
    {
      Attribute a = (Attribute)enumeration.nextElement();
      String formulakey = (String)a.getProperty("-16003");

      // if atomized and not already used in the formula.
      if (a.hasAtomize() && formulaAttrs.get(formulakey) == null)
      {
        String attrID = (String)a.getProperty("-1020");

        String appName = (String)a.getProperty("-16030");
        if (!m_loadedAppBundles.containsKey(appName)) {
          m_bundleLoader.locateBundlesForApp(appName);
          m_loadedAppBundles.put(appName, null);
        }
        
        String attrDesc = (String)a.getProperty("-16009");
        attrDesc = attrDesc.replaceAll("\n"," ");  // avoid multi-line descriptions!
        String attrKey = (String)a.getProperty("-16003");
        // return results thru the passed parameters
        if (names!=null) names.add(attrID);
        if (desc!=null) desc.add(attrDesc);
        if (key!=null) key.add(attrKey);
      }
    }
  }

  /**
   * utility method to get the situation short name if long names are enabled,
   * else the passed name is returned
   * @param sitName The situation name
   * @return short name, or the passed name if no short name is available
   */
  protected String getSituationShortName( String sitName )
  {
    String shortName = sitName;
    if (SituationHelper.IsSituationLongNameEnabled()) {
      String pdtname = SituationHelper.getSituationName(sitName);
      if (pdtname != null && pdtname.length() > 0) {
        shortName = pdtname;
      }
    }
    return shortName;
  }

  /**
   * Get the situation object for a given situation.  If our static
   * version is null, go get it from the TEPS.
   * @param sitName The sitName or nested sitName key
   * @return PBasedModel corresponding to the Situation
   * @exception AdaptiveException if the situation is not found
   */
  protected PBasedModel getSituationObject( String sitName )
          throws AdaptiveException
  {
    // return an existing sit object if set
    PBasedModel retObj = m_situationObject;
    // A non-null m_situationObject is returned whatever sitName is passed. While it is null, the
    // server is queried on every call.
    if (m_situationObject == null)
    {
      // get the situation - use direct model request
      retObj = SituationHelper.GetSituationDefinition(sitName);
      if (retObj == null) {
        m_logger.severe("No situation available on the TEMS for situation \""+sitName);
        throw new AdaptiveException(m_commonMsgs, "invalid_situation",
                new Object[] { sitName, m_baseServerURL }, RC_INPUT_ERROR);
      }
    }
    return retObj;
  }

  /**
   * Get the situation formula for a given situation.  If our static
   * version is null, build and compile it from the situation definition.
   * @param sitName The sitName or nested sitName key
   * @return SituationFormula corresponding to the Situation object retrieved from TEPS
   */
  protected SituationFormula getSituationFormula( String sitName )
          throws AdaptiveException
  {
    // return an existing sit formula if set
    SituationFormula retForm = m_situationFormula;
    // A non-null m_situationFormula is returned for any sitName. Otherwise a new formula is built
    // and compiled on each call.
    if (m_situationFormula == null)
    {
       PBasedModel sitDefn = getSituationObject(sitName);

       String exp = (String)sitDefn.getProperty("-17007a");
       
       // the formula requires initialization of the affinity maps
       Affinity.loadApplicationMap(AffinityHelper.createAffinityDataDict(),
                                   AffinityHelper.createAffinitySymbolDict(),
                                   AffinityHelper.createAffinityMapDict() );

       // get the situation formula object for the calling module
       retForm = new SituationFormula(sitName, exp);
       retForm.compileFormula();
     }
     // return it
     return retForm;
  }

  /**
   * check whether the Managed System name is a managed system list.
   * @param nodeName - the TEMS Managed System Name
   * @return boolean - true if is an MSL, false otherwise or if the check fails
   */
  protected static boolean isMSL( String nodeName )
  {
    // a name starting with '*' is always an MSL
    boolean isValidMSL = false;
    // nodeName must be non-empty, because charAt(0) is outside the try and throws
    // StringIndexOutOfBoundsException on an empty name. A leading '*' counts as an MSL without
    // asking the server.
    if (nodeName.charAt(0) == '*') {
      isValidMSL = true;
    }
    else
    {
      // go check with the TEMS
      PBasedRequest request = null;
      try {
        PropertySet reqProps = new PropertySet();
        reqProps.putProperty("-1020",nodeName);
        reqProps.putProperty("-1043A", false);
        Array rvlist = new Array(new Object[]{"-16605"}); 
        reqProps.putProperty("-2007", rvlist);

        request = RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16601", "", reqProps);
        request.execute();
        PBasedModel response = (PBasedModel)request.getResult();
        Array nodelist = (Array)response.getProperty("-1043");
        // Only a single matching system whose type is 3 counts. No match or several matches leave
        // the result false.
        if (nodelist.size() == 1) {
          PropertySet ps = (PropertySet)nodelist.at(0);
          Integer msltype = (Integer)ps.getProperty("-16605");
          if (msltype.intValue() == 3)
            isValidMSL = true;
        }
      }
      catch (Exception e) {
        // Request failures are logged and reported as "not an MSL" rather than thrown.
        m_logger.log(Level.SEVERE,"exception caught checking msl status",e);
      }
    }
    return isValidMSL;
  }

  /**
   * check that a given situation is distributed to the Managed System in question,
   * either directly, through an MSL the system belongs to, or through the object group
   * distributions.  This method does NOT verify the status of the Managed System on the TEMS.
   * @param nodeName - the TEMS Managed System Name
   * @param sitDisplayName - display name of the situation
   * @param sitModel - TEMS Situation object
   * @throws AdaptiveException - if not distributed
   */
  protected void assertSitIsDistributedToSystem( String nodeName, String sitDisplayName, 
                                                        PBasedModel sitModel )
          throws AdaptiveException
  {
    boolean foundit = false;
    // For an MSL name msList stays null, so only direct distribution and object group distribution
    // can match.
    ArrayList msList = null;

    // for a managed system, collect the names of the MSLs it belongs to
    if (!isMSL(nodeName))
    {
    try {
      // This fetches the MSLs the system belongs to. Any failure aborts with RC_SERVER_EXCEPTION
      // rather than skipping the MSL check.
      PBasedRequest request = RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16606", nodeName);
      request.execute();
      PBasedModel response = (PBasedModel) request.getResult();
      Array nodelist = (Array) response.getProperty("NODELIST");

      // put all the belonging MSL names in an ArrayList we can easily look at
      int sz = nodelist.size();
      msList = new ArrayList(sz);
      for (Enumeration e = nodelist.elements(); e.hasMoreElements(); ) {
        PropertySet element = (PropertySet) e.nextElement();
        msList.add(element.getProperty("-1020"));
      }
    }
    catch (Exception e) {
    throw new AdaptiveException(m_commonMsgs, "unexpected_error",
              new Object[] { m_loggingDir }, RC_SERVER_EXCEPTION, e);
      }
    }
    
    // get all the sit dist - must verify either it is directly assigned or its MSL belongs
    Array distArr = (Array) sitModel.getProperty("-17005");
    if (distArr != null) {
      int sz = distArr.size();
      for (int x = 0; x < sz; x++) {
        // either the dist is to an individual system or a MSL possibly
        String sysName = (String) distArr.at(x);
        // Distribution names are compared case-sensitively.
        if (sysName.equals(nodeName)) {
          foundit = true;
          break;
        }
        else
        {
          // was it to the MSL that we found this MS in
          if (msList != null && msList.contains(sysName)) {
            foundit = true;
            break;
          }
        }
      }
    }

    // didn't find in the situation distribution, check the object group distributions
    if (!foundit) {
      // Object group distributions are consulted only when neither direct nor MSL distribution
      // matched.
      String sitName = (String)sitModel.getProperty("-1020");
      String sysType = "SITUATION";
      PBasedModel reqObj = null;
      boolean checkMSL = false;
      Array sysList = ObjectGroupManager.getDistributionsForObject(sitName, sysType,reqObj, checkMSL );      
      if (sysList != null){
      int sz = sysList.size();
      for (int x = 0; x < sz; x++) {
        String node_name =  (String) ((PBasedModel) sysList.at(x)).getProperty("-1020");
       if (node_name.equals(nodeName)) {
        foundit = true;
        break;
      }
     }
    }
    }

    // error stop out if not found
    if (!foundit) {
      m_logger.severe("Situation \""+sitDisplayName+"\" is not distributed to \""+nodeName+"\".");
      throw new AdaptiveException(m_commonMsgs, "situation_not_distributed",
              new Object[] { sitDisplayName, nodeName }, RC_INPUT_ERROR);
    }
  }

  /**
   * Parse a String based predicate expression ("attribute OP value") into a
   * PropertySet, after checking it against the situation formula.
   */
  protected PropertySet parsePredicateIntoPropertySet(
          String rawPredicateStr, String sitDisplayName, PBasedModel sitDefnModel )
          throws AdaptiveException
  {
    m_logger.info("processing raw predicate string \""+rawPredicateStr+"\"");

    // find the position of one of the valid operators within the incoming string
    int startIdx = getOperatorPositionInPredicate(rawPredicateStr);
    if (startIdx <= 0)
      throw new AdaptiveException(m_commonMsgs, "invalid_predicate",
              new Object[] {rawPredicateStr,m_loggingDir}, RC_INPUT_ERROR);
    // startIdx is the blank before a two-letter operator, so the operator sits at startIdx+1 to
    // startIdx+3 and the value starts after the next blank. Example: "CPU GT 90" gives startIdx 3,
    // attrName "CPU", operator "GT" and attrValue "90".
    String attrName = rawPredicateStr.substring(0,startIdx);
    String attrValue = rawPredicateStr.substring(startIdx+4);
    String operator = rawPredicateStr.substring(startIdx+1,startIdx+3);

    if (attrName.length() <= 0)
      throw new AdaptiveException(m_commonMsgs, "invalid_predicate",
              new Object[] {rawPredicateStr,m_loggingDir}, RC_INPUT_ERROR);

    // validate the attribute against the situation attributes and convert it
    // to the attribute name as it is stored in the situation
    ArrayList names = new ArrayList();
    ArrayList desc = new ArrayList();
    ArrayList fpaths = new ArrayList();
    // This uses m_sitName, not the sitDisplayName argument, so m_sitName must be set before any
    // predicate is parsed.
    getSituationAttributes(m_sitName, names, desc, fpaths);
    attrName = validateAndConvertAttributeName(attrName, names, desc, fpaths, true);

    // we can now get info about namespace app from the Attribute object with this return below
    Attribute a = Attribute.getAttribute(attrName);
    String fpath = (String) a.getProperty("-16003");
    String fdesc = (String) a.getProperty("-16009");
    fdesc = fdesc.replace('\n', ' ');  // make single line

    // the attribute and operator must appear in the situation formula
    String op = "*VALUE "+attrName + " *" + operator+ " ";
    String sitformula = (String)sitDefnModel.getProperty("-17007a");

    // make special formula checks
    String normal_form = sitformula;
    // Runs of blanks are collapsed repeatedly until no doubled blank is left, so the single-blank
    // pattern above still matches formulas written with extra spacing.
    while( normal_form.indexOf("  ") != -1) // whack up double blanks
      normal_form = normal_form.replaceAll("  ", " ");
    
    int idx = normal_form.indexOf(op);
    // idx must be positive; a match at index 0 is rejected just like no match.
    if (idx<=0)
    {
       throw new AdaptiveException(m_commonMsgs, "invalid_predicate_oper",
               new Object[] {rawPredicateStr,sitDisplayName}, RC_INPUT_ERROR);
    }

    // allocate a predicate holder PropertySet
    PropertySet pres = new PropertySet();
    pres.putProperty("-17017",  attrName);
    pres.putProperty("-16003",  fpath);
    pres.putProperty("-16009",  fdesc);
    pres.putProperty("-17018",  operator); 
    pres.putProperty("-17019",  attrValue);
    pres.putProperty("-16002",  a.getProperty("-1020"));
    
    return pres;
  }

  /**
   * find the position of the first valid operator within the predicate
   * @return the index of the blank before the operator, or -1 if none was found
   */
  protected int getOperatorPositionInPredicate(String rawPredicateStr)
  {
    m_logger.entering(CLASSNAME, "getOperatorPositionInPredicate", rawPredicateStr);

    int startIdx = -1;
    // Operators are tried in the order of m_predicateOperators and the first one found wins, not
    // the leftmost occurrence. Each operator needs a blank on both sides, and a match at index 0
    // does not stop the search.
    for( int i = 0; i < m_predicateOperators.length; i++ ) {
      String nextOper = " "+m_predicateOperators[i]+" ";
      startIdx = rawPredicateStr.indexOf(nextOper);
      if (startIdx>0)
        break;
    }

    m_logger.exiting(CLASSNAME, "getOperatorPositionInPredicate", Integer.valueOf(startIdx));
    // If no operator is found at a positive index, the result is -1 or 0, and callers reject both.
    return startIdx;
  }

  /**
   * throw exception if the calendar entry doesn't exist on the TEMS
   * @param calEntry single string value to validate
   * @exception AdaptiveException thrown if the calendar entry could not be found
   */
  protected void validateCalendarEntries( String calEntry )
          throws AdaptiveException
  {
    // A calendar name with no id on the server fails with RC_INPUT_ERROR. The collection overloads
    // stop at the first unknown entry.
    String calendarId =  CalendarHelper.getCalendarIdForName(calEntry);
    if (calendarId==null)
    {
      throw new AdaptiveException(m_commonMsgs, "invalid_calentry",
              new Object[] {calEntry, m_baseServerURL}, RC_INPUT_ERROR);
    }
  }

  /**
   * throw exception if any of the clendar entries don't exist on the TEMS
   * @param calEntrys HashMap whose string keys are validated
   * @exception AdaptiveException thrown if any calendar entries could not be found
   */
  protected void validateCalendarEntries( HashMap calEntrys )
          throws AdaptiveException
  {
    // Only the map keys are validated; the values are ignored.
    Iterator iter = calEntrys.keySet().iterator();
    while (iter.hasNext())
    {
      validateCalendarEntries((String)iter.next());
    }
  }

  /**
   * throw exception if any entries on the list don't exist on the TEMS
   * @param calEntrys ArrayList of string values to validate
   * @exception AdaptiveException thrown if any calendar entries could not be found
   */
  protected void validateCalendarEntries( ArrayList calEntrys )
          throws AdaptiveException
  {
    Iterator iter = calEntrys.iterator();
    while (iter.hasNext())
    {
      validateCalendarEntries((String)iter.next());
    }
  }
  
  /**
   * Ensure that user supplied condtion or predicate attributes
   * are present in the objects list of attributes.
   * If not error
   * @param attrArg user supplied formula path or short attr name
   * @param forNames list of valid attr short names
   * @param forDesc list of corresponding descriptions
   * @param forKeys list of corresponding formula path keys
   * @param pred true for a predicate, false for a condition
   * @return String the attr name as it exists in the situation
   */
  protected String validateAndConvertAttributeName( String attrArg, ArrayList forNames, ArrayList forDesc,
                                                             ArrayList forKeys, boolean pred )
          throws AdaptiveException
  {
    String retVal = "";
    boolean valid = false;
    // Matching is by attribute name first, then by description, then by formula path key. The
    // first hit wins, comparisons are case-sensitive, and description or key matches return the
    // name at the same index, so the three lists must be parallel.
    for( int i = 0; i < forNames.size() && !valid; i++ )
    {
      // first just check attr name
      String nxtName = (String)forNames.get(i);
      if (nxtName.equals(attrArg)) {
        valid = true;
        retVal = nxtName;
      }
    }

    // we didn't find a match by attr id
    for( int i = 0; i < forDesc.size() && !valid; i++ )
    {
      // second, check the description also
      String nxtDesc = (String)forDesc.get(i);
      if (nxtDesc.equals(attrArg)) {
        valid = true;
        retVal = (String)forNames.get(i);
      }
    }
    for( int i = 0; i < forKeys.size() && !valid; i++ )
    {
      // third, determine if user passed the formula path key as their reference
      String nxtKey = (String)forKeys.get(i);
      if (nxtKey.equals(attrArg)) {
        valid = true;
        retVal = (String)forNames.get(i);
      }
    }

    // error check 
    if (!valid)
    {
      // The message key differs for predicates and conditions; both use RC_INPUT_ERROR.
      if (pred)
      {
        // predicate error
        throw new AdaptiveException(m_commonMsgs, "invalid_predicate_attr",
                new Object[] {attrArg, m_sitName}, RC_INPUT_ERROR);
      }
      else
      {
        // condition error
        throw new AdaptiveException(m_commonMsgs, "invalid_condition_attr",
                new Object[] {attrArg, m_sitName}, RC_INPUT_ERROR);
      }
    }
    return retVal;
  }
  
  /**
   * Ensure that user supplied condtion or predicate attributes
   * are present in the objects list of attributes, without formula path keys.
   * If not error
   * @param attrArg user supplied short attr name or description
   * @param forNames list of valid attr short names
   * @param forDesc list of corresponding descriptions
   * @param pred true for a predicate, false for a condition
   * @return String the attr name as it exists in the situation
   */
  protected String validateAndConvertAttributeName( String attrArg, ArrayList forNames, ArrayList forDesc,
                                                             boolean pred )
          throws AdaptiveException
  {
     return validateAndConvertAttributeName(attrArg, forNames, forDesc, new ArrayList(), pred);
  }
  
  /**
   * obtain the TEMS's affinity for the Managed System.
   * @param nodeName - the TEMS Managed System Name
   * @return Affinity of the node
   * @throws AdaptiveException - if the affinity can't be determined or the node is invalid
   */
  protected static Affinity getAffinityForNode( String nodeName )
          throws AdaptiveException
  {
    // make sure the affinity maps are loaded
    Affinity affy = null;
    // The affinity maps are loaded before NodeAffinity is asked, as in getSituationFormula.
    Affinity.loadApplicationMap(AffinityHelper.createAffinityDataDict(),
                                   AffinityHelper.createAffinitySymbolDict(),
                                   AffinityHelper.createAffinityMapDict());
    try
    {
     affy = ManagedSystemListHelper.NodeAffinity(nodeName);
    }
    catch (Exception e)
    {
       // Any exception gives unexpected_error with RC_UNKNOWN; the cause is logged but not
       // attached.
       m_logger.log(Level.SEVERE,"Exception returned from affinity code, returning false for node overrideable status",e);
       throw new AdaptiveException(m_commonMsgs, "unexpected_error",
               new Object[] {m_loggingDir}, RC_UNKNOWN );
    }

    // A null affinity means the name is neither a managed system nor a list, and gives
    // RC_INVALID_OBJECT.
    if (affy == null)
    {
      m_logger.severe("ERROR - \""+nodeName+"\" is not a valid managed system or managed system list name");
      throw new AdaptiveException(m_commonMsgs, "invalid_node",
              new Object[] {nodeName}, RC_INVALID_OBJECT);
    }
    
    return affy;
  }


  /**
   * check wether a give Managed System is overrideable. either:
   * 1) it is an MSL (always overrideable)
   * 2) its affinity differs from the CMS affinity and supports the override feature
   * @param nodeName - the TEMS Managed System Name
   * @throws AdaptiveException - if invalid node passed
   * @return boolean - true if overrideable
   */
  protected static boolean isOverrideableNode( String nodeName )
          throws AdaptiveException
  {
    Affinity affy;
    boolean isOK = false;

    // if an MSL, just return overrideable
    if (isMSL(nodeName)) {
      isOK = true;
    }
    else
    {
      // getAffinityForNode throws for unknown nodes, so the null check below is not reached for
      // them.
      affy = getAffinityForNode(nodeName);
      if (affy != null) {
        // A managed system qualifies only when its affinity systems differ from the CMS affinity
        // and it supports feature 26.
        isOK = (!affy.systems().equals(Affinity.getCMSAffinity().systems())
                && affy.isFeatureSupported(26));
      }
    }
    return isOK;
  }

  /**
   * call me to initialize app bundles and connect to the TEPS
   */
  protected void initializeAndConnect()
          throws AdaptiveException
  {
    // set up paths and init resouce bundles from the paths
    constructNamedDirectoryPaths();
    // Paths must be built first, because the loader takes the jar, resources and URL fields.
    // m_bundleLoader is static and is used later by the attribute lookups.
    m_bundleLoader = new AppResourceBundleLoaderImpl(
        m_tepJarsDir,
        m_tepsJarsDir,
        m_serverHttpUrl,
        m_resourcesDir,
        m_serverIsLocal,
        m_logger);

    // attempt to connect to TEPS
    m_logger.info("Attempting to connect to TEPS located at:"+m_hostName);
    System.out.println(m_commonMsgs.getString("connecting_to_teps"));
    connectToTEPS(m_hostName);
  }

  /**
   * call me to get verify view permissions - throws RC_NO_PERMISSION if
   * Situation view is not allowed
   */
  protected void assertSitViewPermissions()
          throws AdaptiveException
  {
    if (!m_loginUser.isPermitted("KFW/SITUATION/*/VIEW"))
    {
      m_logger.severe("ERROR - TEPS User "+m_loginUser+" does not have the Situation \"View\" permission enabled.");
      throw new AdaptiveException( m_commonMsgs, "no_view_authority",
              new Object[] { m_loginUser.getName(), m_baseServerURL }, RC_NO_PERMISSION );
    }
  }

  /**
   * call me to get verify modify permissions - throws RC_NO_PERMISSION if
   * Situation modify is not allowed
   */
  protected void assertSitModifyPermissions()
          throws AdaptiveException
  {
    if (!m_loginUser.isPermitted("KFW/SITUATION/*/MODIFY"))
    {
      m_logger.severe("ERROR - TEPS User "+m_loginUser.getName()+" does not have the Situation \"Modify\" permission enabled.");
      throw new AdaptiveException( m_commonMsgs, "no_modify_authority",
              new Object[] { m_loginUser.getName(), m_baseServerURL }, RC_NO_PERMISSION );
    }
  }

  /**
   * verify the range for the threshold value specified for the incoming attribute ID
   * @param value, String threshold value
   * @param attributeFormulaKey, key name for the attr in question
   * @param nodeName, display name of the TEMS Managed System (could be MSL)
   * @param situationName, display name of the situation
   */
  protected void assertThresholdValueIsWithinRange( String value, String attributeFormulaKey,
                                                    String nodeName, String situationName )
          throws AdaptiveException
  {
    assertThresholdValueIsWithinRange(value, Attribute.getAttribute(attributeFormulaKey), nodeName, situationName);
  }
  
   /**
   * verify the range for the threshold value specified for the incoming attribute object
   * @param value, String threshold value
   * @param attr, the attribute in question
   * @param nodeName, display name of the TEMS Managed System (could be MSL)
   * @param situationName, display name of the situation
   */
  protected void assertThresholdValueIsWithinRange( String value, Attribute attr,
                                                    String nodeName, String situationName )
          throws AdaptiveException
  {
    // check the value to see if it is valid
    try {
      // Any InvalidObjException from validate is reported as out of range with RC_INPUT_ERROR. The
      // message is built here in English rather than taken from a bundle.
      attr.validate(value);
    }
    catch (InvalidObjException e)
    {
      String errMsg = "ERROR - The command failed because the threshold value \""+value+"\" for situation \""+situationName+
                      "\" on \""+nodeName+"\" is out of range for attribute \""+attr.getProperty("-1020")+"\".";
      m_logger.severe(errMsg);
      throw new AdaptiveException(errMsg, RC_INPUT_ERROR);
    }
  }

  /**
   * perform common y/n confirm request
   * @return boolean if true if y, else false for n
   */
  protected boolean getUserConfirmation()
          throws AdaptiveException
  {
    m_logger.entering(CLASSNAME, "getUserConfirmation");

    boolean confirmed = false;
    try {
      InputStreamReader inpStream = new InputStreamReader(System.in);
      BufferedReader keyboard = new BufferedReader(inpStream);
      String userInput = keyboard.readLine();
      // A null line means end of input, for example CTRL-C or a closed stdin, and is taken as "N".
      if (userInput == null) {
        m_logger.severe("userInput was null, CTRL-C or other break sequence detected.  Terminating execution.");
        userInput = "N";
      }
      else
      {
        System.out.println(""); // provide newline
        // Prompts again until the answer is Y or N in any case; an empty line is asked again too.
        while (!userInput.equalsIgnoreCase("Y") && !userInput.equalsIgnoreCase("N")) {
          String msg = " "+MessageFormat.format(m_commonMsgs.getString("confirmation_prompt_retry"), new Object[] {userInput });
          System.err.print(msg);
          userInput = keyboard.readLine();
          if (userInput == null) {
            m_logger.severe("userInput was null, CTRL-C or other break sequence detected.  Terminating execution.");
            userInput = "N";
          }
        }
      }
      if (userInput.equalsIgnoreCase("Y"))
        confirmed = true;
    }
    catch (IOException e) {
      m_logger.log(Level.SEVERE,"I/O exception caught getting user confirmation",e);
      // An I/O failure while reading ends with RC_SERVER_EXCEPTION.
      throw new AdaptiveException(m_commonMsgs, "unexpected_error",
              new Object[] {m_loggingDir}, RC_SERVER_EXCEPTION);
    }
    m_logger.info("confirmed="+confirmed);
    m_logger.exiting(CLASSNAME, "getUserConfirmation");
    return confirmed;
  }

  /**
   * returns a PropertySet of the form
   * -17047=Array[PropertySet: -17017,-17018,-17048,-17019],
   * -17044=Array[PropertySet: -17017,-17019]
   * for all the info within 'columns' of the key/threshold XML
   * the name/value pairs are
   * 1) -17017 is the column name of the key portion
   * 2) -17019 is the value for the attribute of the key portion
   * 3) -17047 is the Array of threshold PropertySets containing:
   *          -17017 , -17019, -17018,and optionally -17048 for threshold's calendar entry
   */
  protected PropertySet parseOverrideXMLFragment( String sitName, String fragment )
          throws AdaptiveException
  {
    m_logger.entering(CLASSNAME, "parseOverrideXMLFragment", fragment);

    PropertySet retPS = new PropertySet();
    try {
      // Wrapping the text in a <fragment> root lets a fragment with several top-level elements
      // parse as one document. getElementsByTagName then finds keys and thresholds at any depth,
      // nested keys included.
      InputSource isrc = new InputSource( new StringReader("<fragment>"+fragment+"</fragment>") );
      XmlFileUtil xmlUtil = new XmlFileUtil(m_logger);
      Document doc = xmlUtil.parseXML(isrc, null, false);
      Element root = doc.getDocumentElement();
      Element child = null;
      NodeList keys = root.getElementsByTagName("key");
      int sz = 0;
      // With no key elements, -17044 is left out of the result instead of being set to an empty
      // Array. Readers such as getMatchingOverrideIndex treat a missing -17044 as zero keys.
      if (keys != null) sz = keys.getLength();
      if (sz > 0) {

        Array keyArr = new Array();

        // get all the condition attrs for this situation once
        ArrayList ids = new ArrayList();
        ArrayList attrKeys = new ArrayList();
        getConditionAttributes(sitName, ids, null, attrKeys);

        for( int x = 0; x < sz; x++ ) {
          child = (Element) keys.item(x);
          String column = child.getAttribute("column");
          String value = child.getAttribute("value");

          // unscale the key if needed
          Attribute a = Attribute.getAttribute((String)ids.get(attrKeys.indexOf(column)));
          int attrType = ((Number) a.getProperty("-16005")).intValue();
          // Attribute types 4 and 8 are kept as written and all other types go through unscale.
          // Keys are scaled again with applyScale in createOverrideSavePropertySet.
          if (attrType != 4 && attrType != 8) {
              value = a.unscale(value); 
          }
          // keep the entry only if column and value are present
          if (column != null && value != null) {
            PropertySet ps = new PropertySet();
            ps.putProperty("-17017", column);
            ps.putProperty("-17019", value);
            keyArr.add(ps);
          } else {
            m_logger.severe("ERROR invalid key element " + child +
                            " - column or attribute value was missing");
          }
        }
        retPS.putProperty("-17044", keyArr);
      }

      NodeList thresholds = root.getElementsByTagName("threshold");
      sz = 0;
      if (thresholds != null) sz = thresholds.getLength();
      String calId = null;

      // As with keys, -17047 is set only when at least one threshold element exists.
      if (sz > 0) {
        Array thArr = new Array();

        // get all the sit attrs for this situation once
        ArrayList ids = new ArrayList();
        ArrayList attrKeys = new ArrayList();
        getSituationAttributes(sitName, ids, null, attrKeys);

        // build the threshold array of PropertySet objects
        for (int x = 0; x < sz; x++) {
          child = (Element) thresholds.item(x);
          String column = child.getAttribute("column");
          String value = child.getAttribute("value");
          String operator = child.getAttribute("operator");
          calId = child.getAttribute("calendar");

          // unscale the threshold if needed - look it up in the selected sit ids
          Attribute a = Attribute.getAttribute((String)ids.get(attrKeys.indexOf(column)));
          int attrType = ((Number) a.getProperty("-16005")).intValue();
          if (attrType != 4 && attrType != 8) {
              value = a.unscale(value); 
          }

          // keep the entry only if column, operator and value are present
          if (column != null && operator != null && value != null) {
            PropertySet ps = new PropertySet();
            ps.putProperty("-17017", column);
            ps.putProperty("-17019", value);
            ps.putProperty("-17018", operator);
            // -17048 is added only when the calendar attribute is non-empty.
            if (calId != null && calId.length() > 0) {
              ps.putProperty("-17048", calId);
            }
            thArr.add(ps);
          } else {
            m_logger.severe("ERROR invalid threshold element " + child +
                            " - column, operator, or attribute value was missing");
          }
        }

        // all done parsing this fragment
        retPS.putProperty("-17047", thArr);
      }
    }
    catch (Exception e) {
      throw new AdaptiveException(m_commonMsgs, "unexpected_error",
              new Object[] {m_loggingDir}, RC_UNKNOWN, e);
    }

    m_logger.exiting(CLASSNAME, "parseOverrideXMLFragment", retPS);
    return retPS;
  }

  /**
   * Common code to convert String based predicate arguments to PropertySet structures
   */
  protected void convertPredicateArgsToPropertySets( ArrayList predicateArgs, ArrayList predicateSets,
                                                  String passedSitObjectName, PBasedModel sitObject )
           throws AdaptiveException
  {
    for (int i=0; i<predicateArgs.size(); i++) {
      String predicate = (String)predicateArgs.get(i);
      // Surrounding blanks are trimmed; a leading blank would otherwise become part of the
      // attribute name and fail validation.
      predicate = predicate.trim();

      PropertySet predicateSet = parsePredicateIntoPropertySet(predicate, passedSitObjectName, sitObject);
      predicateSets.add(predicateSet);
    }
  }

  /**
   * Common code to convert String based condition arguments to PropertySet structures
   */
  protected void convertConditionArgsToPropertySets( ArrayList conditionArgs, ArrayList conditions )
           throws AdaptiveException
  {
    // next, handle the conditions
    ArrayList names = new ArrayList();
    ArrayList desc = new ArrayList();
    ArrayList keys = new ArrayList();
    // Conditions may only use attributes that are not in the formula, so the valid names come from
    // getConditionAttributes.
    getConditionAttributes(m_sitName, names, desc, keys);

    // extract the condition parameters and ensure they exist
    for (int i=0;i<conditionArgs.size();i++)
    {
      // look for the EQ operator only
      String nextcond = ((String)conditionArgs.get(i)).trim();

      m_logger.info("processing raw condition string \""+nextcond+"\"");

      // Conditions accept only the EQ operator and need text before it. Example: "Disk EQ C:"
      // gives key "Disk" and value "C:".
      int startIdx = nextcond.indexOf(" EQ ");
      if (startIdx <= 0)
        throw new AdaptiveException(m_commonMsgs, "invalid_condition",
                new Object[] {nextcond,m_loggingDir}, RC_INPUT_ERROR);
      String key = nextcond.substring(0,startIdx);
      String value = nextcond.substring(startIdx+4);

      // vaidate the attr string
      String attrID = validateAndConvertAttributeName(key,names, desc, keys, false);

      // we can now get info about namespace app from the Attribute object with this return below
      Attribute a = Attribute.getAttribute(attrID);
      String fpath = (String)a.getProperty("-16003");
      String attrDesc = ((String)a.getProperty("-16009")).replace('\n', ' ');

      // allocate a condition holder PropertySet
      PropertySet cres = new PropertySet();
      cres.putProperty("-17017",  attrID);
      cres.putProperty("-16003",  fpath);
      cres.putProperty("-16009",  attrDesc);
      cres.putProperty("-17019",  value);

      conditions.add(cres);
    }
  }

  /**
   * restore the overrides of a situation on a managed system and convert each
   * override XML fragment into the PropertySet form the CLI uses.
   * @param sitName the situation name
   * @param nodeName the managed system name
   * @return Array of PropertySet.  Each element has:
   * -17044 (key)              -17017,-17019 
   * -17047 (threshold)        -17017,-17018,-17019,-17048
   * -17048 - calendar entry, if any
   * -1020 - unique identifier
   */
  protected Array restoreAndConvertOverrides( String sitName, String nodeName )
          throws AdaptiveException
  {
    Array retArr = new Array();

    // restore them given the situation and MS name
   PropertySet restOPS = SituationOverrideHelper.restoreSituationOverride(sitName, nodeName);
    // A null or empty restore result gives an empty Array.
    if (restOPS != null && !restOPS.isEmpty())
    {
      // get the fragment array
      Array fragments = (Array)restOPS.getProperty("-17047");
      for (int i=0;i<fragments.size();i++)
      {
        PropertySet fragment = (PropertySet)fragments.at(i);
        // Each fragment's override XML is read from -1039 and converted to the key/threshold form.
        PropertySet aPS = parseOverrideXMLFragment(sitName, (String)fragment.getProperty("-1039"));
       
        String calEntry = (String)fragment.getProperty("-17048");
        if (calEntry != null && calEntry.length() > 0)
        {
          aPS.putProperty("-17048", calEntry);
        }
        aPS.putProperty("-1020", FW_Utility.makeUUID( sitName, null ));
        
        // add it to the return array
        retArr.add(aPS);
      }

    }
    return retArr;
  }

  /**
   * the value with the characters that an XML attribute value reserves written as references
   */
  protected static String escapeAttributeValue( String value )
  {
    return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  /**
   * Prepare the PropertySet and threshold array structures required to properly create the Override XML.
   */
  protected PropertySet createOverrideSavePropertySet(  String sitName, Array pendingChanges,
											boolean predicatesWereRead )
          throws AdaptiveException
  {
    // package up the array of n PropertySets into XML fragments
    PropertySet retObjectPS = new PropertySet();
    Array thresholdArr = new Array();
    for (int i=0; i < pendingChanges.size();i++)
    {
      String calName = null;
      // get the info out of the override PropertySet
      PropertySet aPSet = (PropertySet)pendingChanges.at(i);
      Array thresholds = (Array)aPSet.getProperty("-17047"); // may be null for non-predicate based overrides
      Array keys = (Array)aPSet.getProperty("-17044");

      // determine he size of the arrays safetly
      int thsize = (thresholds != null) ? thresholds.size() : 0;
      int ksize = (keys != null) ? keys.size() : 0;

      // construct XML
      StringBuffer xmlBuf = new StringBuffer();

      // the key elements open first and enclose the thresholds
      int rowCnt = 0;
      // Condition attributes are fetched only when the override has keys.
      if (ksize > 0)
      {
        // get the condition attributes to look up the key columns
        ArrayList ids = new ArrayList();
        ArrayList attrKeys = new ArrayList();
        getConditionAttributes(sitName, ids, null, attrKeys);

        for (int k = 0; k < ksize; k++) {
          PropertySet onekey = (PropertySet) keys.at(k);
          String keycolname = (String) onekey.getProperty("-17017");
          String keyval = (String) onekey.getProperty("-17019");

          
          // scale the key if needed
          Attribute a = Attribute.getAttribute((String)ids.get(attrKeys.indexOf(keycolname)));
          int attrType = ((Number) a.getProperty("-16005")).intValue();
          if (attrType != 4 && attrType != 8) {
            // Types other than 4 and 8 are scaled. If scaling throws, the key value is written as
            // given.
            try {
                keyval = a.applyScale(keyval);
            } catch (Exception e) {

            }
          }
          
          // Each key opens a <key> element that stays open, so keys nest inside one another and
          // the thresholds end up inside the innermost one. Example: keys A=1 and B=2 with one
          // threshold give <key column="A" value="1"><key column="B" value="2"><threshold
          // column=... operator=... value=.../></key></key>.
          xmlBuf.append("<key ");
          xmlBuf.append("column=\"" + keycolname + "\" value=\"" + escapeAttributeValue(keyval) +
                        "\">");
          rowCnt++;
        }
      }
      else
      {
        // without keys, wrap the thresholds in a default element when predicates were read
        if (predicatesWereRead)
          xmlBuf.append("<default>");
      }

      // get all the sit attrs for this situation once
      ArrayList ids = new ArrayList();
      ArrayList attrKeys = new ArrayList();
      // Threshold columns must be formula path keys of the situation attributes, looked up the
      // same way as the keys above.
      getSituationAttributes(sitName, ids, null, attrKeys);

      String threshOper;
      for( int r = 0; r < thsize; r++ )
      {
        PropertySet onethresh = (PropertySet)thresholds.at(r);

        String thcolName = (String)onethresh.getProperty("-17017");
        threshOper = (String)onethresh.getProperty("-17018");
        String thrshValue = onethresh.getProperty("-17019").toString();
        // calName is overwritten by each threshold, so the calendar copied onto the result set is
        // the one on the last threshold of this override. It is reset to null for each override.
        calName = (String)onethresh.getProperty("-17048");

        // convert the threshold if needed
        Attribute a = Attribute.getAttribute((String)ids.get(attrKeys.indexOf(thcolName)));
        int attrType = ((Number) a.getProperty("-16005")).intValue();
        if ( !(attrType == 4 || attrType == 8 )){
            // If the conversion throws, the threshold value is written as given.
            try {
                thrshValue = a.toNumber(thrshValue, true).toString();
            } catch (Exception e) {

            }
        }

        xmlBuf.append("<threshold ");

        if(null != calName && calName.trim().length()>0)
        {
           xmlBuf.append("calendar=\""+calName+"\" ");
        }
        xmlBuf.append("column=\""+thcolName+
                "\" operator=\""+threshOper+"\" value=\""+escapeAttributeValue(thrshValue)+"\"/>");
      }
      // rowCnt counts the opened <key> elements and exactly that many closing tags are written.
      // <default> is closed only under the same predicatesWereRead condition that opened it, so
      // the XML stays balanced.
      if (rowCnt > 0) {
        for(int r2 = 0; r2 < rowCnt; r2++){
          // close all the </key> entries
          xmlBuf.append("</key>");
        }
      } else {
        if (predicatesWereRead)
          xmlBuf.append("</default>");
      }
      
      PropertySet thresholdPropertySet = new PropertySet();
      thresholdPropertySet.putProperty("-1039", xmlBuf.toString());
      thresholdPropertySet.putProperty("-1020", aPSet.getProperty("-1020")); //pass along item id of the changed override
      if(null != calName && calName.trim().length()>0)
         thresholdPropertySet.putProperty("-17048", calName);
      thresholdArr.add(thresholdPropertySet);

    }// end for n predicate blocks

    // wrap the array up into our final return PS. each element contains
    // -1039, the override XML, -1020, the override item id, and optionally -17048, the calendar
    retObjectPS.putProperty("-17047", thresholdArr);
    return retObjectPS;
  }

  /**
   * Find the Override which matches the incoming calendar entry, predicates and conditions
   * @param overrideArr, Array of override PropertySet objects
   * @param calEntryName, can be null or empty if N/A
   * @param predicates, ArrayList of predicate PropertySet objects to compare against
   * @param conditions, ArrayList of condition PropertySet objects to compare against, may be null
   * @param isDfltOverride True if the predicate values must match too
   * @return int the index of the matched array element or -1 for no match
   */
  protected int getMatchingOverrideIndex( Array overrideArr, String calEntryName,
                                          ArrayList predicates, ArrayList conditions, boolean isDfltOverride )
          throws AdaptiveException
  {
    int foundIdx = -1;
    int psize = (predicates != null) ? predicates.size() : 0;
    int csize = (conditions != null) ? conditions.size() : 0;
    // A null list or a null calendar counts as size 0, so it only matches overrides with no
    // thresholds, keys or calendar respectively.
    int entNmLen = (calEntryName != null) ? calEntryName.length() : 0;
    
    for (int i = 0; i < overrideArr.size(); i++)
    {
      boolean matchIsGood = true;
      PropertySet aPS = (PropertySet)overrideArr.at(i);
      
      // Calendar rule: when the caller gives a calendar, the override must carry the same name
      // (case-sensitive). When the caller gives none, the override must have no calendar.
      String aCalName = (String)aPS.getProperty("-17048");
      int aCalNameLen = (aCalName != null) ? aCalName.length() : 0;
      
      // get the thresholds array
      Array thresholds = (Array)aPS.getProperty("-17047");
      int thrshldSize = (thresholds != null) ? thresholds.size() : 0;
      
      // get the key Array
      Array keys = (Array)aPS.getProperty("-17044");
      int keySize = (keys != null) ? keys.size() : 0;

      // compare the calendar names
      if (entNmLen > 0 && calEntryName != null) {
        // if caller sent one the calendar names must be the same
        if (!(aCalNameLen > 0 && aCalName.equals(calEntryName)))
          matchIsGood = false;
      }
      else
      {
        if (aCalNameLen > 0) {
          // the calendars differ - immediate bail out
          matchIsGood = false;
        }
      }

      // then the predicates and conditions
      if (matchIsGood && thrshldSize == psize)
      {
         // Counts must be equal before contents are compared. Keys are checked only after the
         // predicates match, and zero keys on both sides needs no key comparison.
         if (doPredicatesMatch(thresholds, predicates, isDfltOverride))
         {
            // the predicates matched, now check if number of conditions agree
            if (keySize == csize)
            {
               if(0 == keySize)
               {
                  // predicates matched and no conditions
                  foundIdx = i;
                  break;
               }
               else if (doConditionsMatch(keys, conditions))
               {
                  // match all
                  foundIdx = i;
                  break;
               }
            }
         }
      }
    }
    
    // This is the first matching index, or -1 when none matches.
    return foundIdx;
  }

  /**
   * check that every threshold of the override has a matching predicate, in any order
   * @param predsArr thresholds from the override PropertySet (-17047)
   * @param predList ArrayList of predicate PropertySet's 
   * @param isDfltOverride - true means that the value of the predicate must *also* match
   */
  protected static boolean doPredicatesMatch( Array predsArr, ArrayList predList, boolean isDfltOverride )
  {
    // return false as soon as one threshold has no matching predicate
    boolean allMatched = true;
    // The override side is read by -17017 and the predicate side by -16003, the formula path that
    // parsePredicateIntoPropertySet stores. Order does not matter, and an empty or missing
    // predsArr always matches.
    int arrSize = (predsArr != null) ? predsArr.size() : 0;

    for (int i = 0; i < arrSize; i++) {

      boolean thisMissed = true;
      PropertySet arrObjPS = (PropertySet) predsArr.at(i);
      String arrColName = (String) arrObjPS.getProperty("-17017");
      String arrOper = (String) arrObjPS.getProperty("-17018");
      String arrValue = (String) arrObjPS.getProperty("-17019");

      for (int x = 0; x < predList.size(); x++) {

        PropertySet matchPS = (PropertySet) predList.get(x);
        String matchColName = (String) matchPS.getProperty("-16003");
        String matchOper = (String) matchPS.getProperty("-17018");
        String matchValue = (String) matchPS.getProperty("-17019");

        if (matchColName.equals(arrColName) && matchOper.equals(arrOper)) {
          // Without isDfltOverride only column and operator must agree, and the value is ignored.
          if (!isDfltOverride) {
            thisMissed = false;
            break;
          }
          else {
            // for Default Overrides, compare the value of the entry exactly too
            if (matchValue.equals(arrValue)) {
              thisMissed = false;
              break;
            }
          }
        }
      } //loop x

      // if no predicates matched
      if (thisMissed)
      {
        allMatched = false;
        break;
      }
    } // loop i

    return allMatched;
  }
  /**
   * check that every key of the override has a matching condition, in any order
   * @param predsArr keys from the override PropertySet (-17044)
   * @param predList ArrayList of condition PropertySet's 
   */
  protected static boolean doConditionsMatch( Array predsArr, ArrayList predList )
  {
    // return false as soon as one key has no matching condition
    boolean allMatched = true;
    // Keys match on column and exact value, in any order; an empty predsArr always matches.
    int arrSize = predsArr.size();

    for (int i = 0; i < arrSize; i++) {

      boolean thisMissed = true;
      PropertySet arrObjPS = (PropertySet) predsArr.at(i);
      String arrColName = (String) arrObjPS.getProperty("-17017");
      String arrValue = (String) arrObjPS.getProperty("-17019");

      for (int x = 0; x < predList.size(); x++) {

        PropertySet matchPS = (PropertySet) predList.get(x);
        String matchColName = (String) matchPS.getProperty("-16003");
        String matchValue = (String) matchPS.getProperty("-17019");

        if (matchColName.equals(arrColName) && matchValue.equals(arrValue)) {
          thisMissed = false;
          break;
        }
      } //loop x

      // if no conditions matched
      if (thisMissed)
      {
        allMatched = false;
        break;
      }
    } // loop i

    return allMatched;
  }

  /**
   * print the calendar entry, the key conditions and the predicates
   */
  protected void displayPredicatesAndConditions( ArrayList conditionStructures,
                                                 ArrayList predicateStructures,
                                                 String calEntryName )
  {
    {
      if (calEntryName != null && calEntryName.length() > 0) {
        System.out.println(MessageFormat.format(m_displayMsgs.getString("calentry_label"), new Object[] {calEntryName }));
      }
      // conditionStructures may be null but predicateStructures may not. Conditions are always
      // shown with EQ, the only operator they accept.
      int msize = (conditionStructures != null) ? conditionStructures.size() : 0;
      for (int x = 0; x < msize; x++) {
        PropertySet onePred = (PropertySet) conditionStructures.get(x);
        String what = onePred.getProperty("-16009") + " EQ " +
            onePred.getProperty("-17019");
        System.out.println(MessageFormat.format(m_displayMsgs.getString("keycondition_label"), new Object[] {what }));
      }

      // now write out he predicate bundle
      for (int x = 0; x < predicateStructures.size(); x++) {
        PropertySet onePred = (PropertySet) predicateStructures.get(x);
        String what = onePred.getProperty("-16009")+" "+onePred.getProperty("-17018")+
            " "+onePred.getProperty("-17019");
        System.out.println(MessageFormat.format(m_displayMsgs.getString("predicate_label"), new Object[] {what }));
      }
    } 
  }
}
