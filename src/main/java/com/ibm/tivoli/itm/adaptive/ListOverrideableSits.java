package com.ibm.tivoli.itm.adaptive;

import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.model.UserManager;
import candle.fw.util.AffinityHelper;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;

/**
 * Give the name of a product code (2 character), this will list all overrideable situations for that application
 */

public class ListOverrideableSits extends AdaptiveCommon{
	private static final long serialVersionUID = 0L;
	
	/**
	 * Product code
	 */
	private String m_productCode;
	
	/**
	 * Constructor
	 */
	public ListOverrideableSits(){
		super();
		m_hostName = "localhost";
		m_productCode= "";
		m_loginUID = "";
		m_loginPwd = "";  
	}
	
	/**
	 * Parses the parameters specific to list situations.  Common commandline parameters
	 * are parsed by parseCommonArgs in the AdaptiveCommon class.
	 * 
	 * @param args - commandline arguments
	 * 
	 * @throws AdaptiveException if the arguments are invalid.
	 */
	private void parseArgs(String[] args)throws AdaptiveException {
		// Only -PT is read here. All other tokens are left to parseCommonArgs or ignored.
		for (int i = 0; i < args.length; i++) {
        	if (args[i].equals("-PT")) {
        		if (args.length < i + 2) {
        			throw new IllegalArgumentException("Invalid product code");        			
        		}
        		m_productCode = args[i + 1];
        		m_productCode = m_productCode.trim();
                i++;
        	}
        } 
		
		if (m_productCode.length() == 0) {
			throw new IllegalArgumentException("-PT (Product code) is a required argument");
        }
		
		// Just tack on the 'k' to be safe on the 2 character product code
		if (m_productCode.trim().length() == 2){
			m_productCode = "k" + m_productCode;
		}		
	}

	/**
	 * Main list entry method called by jNIMain.
	 * 
	 * @param args - input arguments
	 */
	private void run(String[] args) {
		// Cleared so that the null check after login reflects only this run.
		m_loginUser = null;

		try {
			m_commandMsgs = PropertyResourceBundle.getBundle(RESBUNDLE_LIST_OVERRIDEABLE_SITS, Locale.getDefault());

			parseCommonArgs(args);
			parseArgs(args);
					
			// Initialize the KjrAPI and login
			initializeAndConnect();
           
			// Checks for list situation permissions
			assertSitViewPermissions();
    
			// Only list overrideable situations if the user is logged in
			if (m_loginUser != null) {
				// Load the logged in user in the current thread
				UserManager.setCurrentUser(m_loginUser);		
								
				listOverrideableSits();
			}
		} catch (AdaptiveException e) {
			m_returnCode = displayAdaptiveExceptionMsg(e);        
		} catch (Throwable e) {			
			m_logger.log(Level.SEVERE, "An unexpected error has occured, throwable caught in run() method", e);
			m_returnCode = displayAdaptiveExceptionMsg(new AdaptiveException(m_commonMsgs, "unexpected_error", 
					new Object[] { m_loggingDir }, RC_UNKNOWN, e));			
		} finally {
			terminateKCJRAS1Logging();
		}
	}	
	
	/**
	 * List the overrideable situations for a given product
	 * 
	 * @throws AdaptiveException if there is an error listing the situations
	 */
	public void listOverrideableSits() throws AdaptiveException {
		Array overrideableSitNameArray = new Array();
		
		System.out.println(MessageFormat.format(m_commandMsgs.getString("checking_eligibility"), this.m_productCode));
		// The affinity map is loaded before the product's affinities are requested below.
		Affinity.loadApplicationMap(AffinityHelper.createAffinityDataDict(),
				AffinityHelper.createAffinitySymbolDict(),
				AffinityHelper.createAffinityMapDict());
		Array affinities = AffinityHelper
				.getAffinitiesForProduct(this.m_productCode);
		// A product with no affinities is an error (code 9) that reports the code and the server
		// URL. A product whose situations are simply not overridable only prints a message
		// instead.
		if (affinities != null && affinities.size() > 0) {
			for (int i = 0; i < affinities.size(); i++) {
				String affinity = (String) affinities.at(i);
				Array situationNamesForAffinity = SituationHelper
						.GetSituationNames(affinity);
				
				for (int j = 0; j < situationNamesForAffinity.size(); j++) {
					PropertySet situation = (PropertySet) situationNamesForAffinity
							.at(j);
					// The "-1020" property supplies the short name that is collected and later
					// turned into a display name.
					String shortName = (String) situation.getProperty("-1020");
					
					// If we can override, add to the list
					if(SituationOverrideHelper.isSituationOverridable(situation)) {
						// No deduplication is done. A situation returned under two affinities is
						// listed twice.
						overrideableSitNameArray.add(shortName);
					}
				}
			}
			
			if(!overrideableSitNameArray.isEmpty()) {
				// Read once and applied to every name printed below.
				boolean longSitNameEnabled = SituationHelper.IsSituationLongNameEnabled();

				System.out.println(m_displayMsgs.getString("eligible_situations"));
				
				for(int i = 0; i < overrideableSitNameArray.size(); i++) {
					String shortName = (String) overrideableSitNameArray.at(i);
					String displayName = shortName;
					if (longSitNameEnabled) {
						// Get the long name
						displayName = SituationHelper.getSituationDisplayName(shortName);
					}
					
					// Names are indented two spaces beneath the heading.
					System.out.println("  " + displayName); // put in a prefix
				}
			}
			else {
				// This is not an error. The return code is left unchanged.
				System.out.println(MessageFormat.format(m_commandMsgs.getString("no_eligible_sits"), this.m_productCode));
			}
		}
		else {
			throw new AdaptiveException(m_commandMsgs, "product_not_found", 
					new Object[] { this.m_productCode, m_baseServerURL}, RC_INVALID_OBJECT);	
		}			
	}
	
	/**
	 * Called by JNIMain.  Creates a ListOverrideableSits and calls the run method
	 * that parses the input arguments and calls the KPC/Candle code needed to list.
	 * 
	 * @param args - list of input arguments
	 */	
	public static void main(String[] args) {	    
		// The process exit status is the return code computed by jnimain.
		System.exit(jnimain(args));
	}
	
	/**
	 * This method reads the arguments provided from the command line.
	 * Validate the values and dispatch the request to API methods.
	 * @param args holds the arguments supplied by the user.
	 * @return returncode value for the calling program.
	 */
	public static int jnimain(String args[]) {
	   // run catches every Throwable. These handlers cover only failures outside it, and all of
	   // them map to 99.
	   try {      
		   m_returnCode = RC_SUCCESS;
		   ListOverrideableSits listOverrideableSits = new ListOverrideableSits();
		   listOverrideableSits.run(args);
	   } 
	   catch (ExceptionInInitializerError eie) {
		   String msg = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), m_loggingDir);
		   try {
			   // Logging may itself fail after an initialization error. Any Exception from it is
			   // ignored, so the message still reaches stderr.
			   m_logger.log(Level.SEVERE, "Initialization failed. There may be problem with the jar files in the system.");
		   } catch(Exception e) {
			   // Ignore
		   }
		   System.err.println(msg);
		   m_returnCode = RC_UNKNOWN;
	   }
	   catch (SecurityException se) {
		   String msg = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), m_loggingDir);
		   try {
			   m_logger.log(Level.SEVERE, "Security Exception occured. There may be problem with the Jar files in the system.");
		   } catch(Exception e) {
			   //Ignore
		   }
		   System.err.println(msg);
		   m_returnCode = RC_UNKNOWN;
	   }
	   catch (NoClassDefFoundError cd) {
		   String msg = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), m_loggingDir);
		   System.err.println(msg);
		   m_returnCode = RC_UNKNOWN;
	   }
	   catch (NoSuchMethodError m) {
		   String msg = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), m_loggingDir);
		   System.err.println(msg);
		   m_returnCode = RC_UNKNOWN;
	   }
	   
	   return m_returnCode;
	} 
	
}
