package com.ibm.tivoli.itm.adaptive;

import candle.fw.FW_Utility;
import candle.fw.model.CalendarHelper;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.model.UserManager;
import candle.fw.util.AffinityHelper;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;

/**
 * Deletes situation overrides on one managed system. With predicates it deletes the single
 * matching override and saves the rest. Without predicates it deletes every override of the
 * situation on that system. The exit code is whatever jnimain returns.
 */
public class DeleteOverride extends AdaptiveCommon{

	private static final long serialVersionUID = 0L;

	/**
	 * Managed system name
	 */
	private String m_msn;
	
	/**
	 * Calendar entry
	 */
	private String m_calEntry;
	
	/**
	 * List of predicate arguments in string format
	 */
	private ArrayList m_predicateArgs;
	
	/**
	 * List of condition arguments in string format
	 */
	private ArrayList m_conditionArgs;
	
	/**
	 * Flag to force delete and suppress confirmation prompt (use at own risk!)
	 */
	private boolean m_force = false;
	
	/**
	 * Stores the classname for logging purposes
	 */
	private static String CLASSNAME = DeleteOverride. class . getName ();
	
	
	/**
	 * Constructor
	 */
	public DeleteOverride(){
		super();
		m_hostName = "localhost";
		m_loginUID = "";
		m_loginPwd = "";  
		m_predicateArgs = new ArrayList();
		m_conditionArgs = new ArrayList();
	}
	
	/**
	 * Parses the parameters specific to delete.  Common commandline parameters
	 * are parsed by parseCommonArgs in the AdaptiveCommon class.
	 * 
	 * @param args - commandline arguments
	 * 
	 * @throws AdaptiveException if the arguments are invalid.
	 */
	private void parseArgs(String[] args)throws AdaptiveException {
		// Tokens that match no flag here are skipped, so common arguments and the extra values
		// taken by parseMultipleParameters pass through harmlessly. If a flag is repeated, its
		// last value wins.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-SN")) {
        		// Each flag needs a following token. For example, with three arguments and "-SN"
        		// at index 2, 3 < 4 throws. IllegalArgumentException is unchecked, so it reaches
        		// the Throwable handler in run and ends with code 99.
        		if (args.length < i + 2 ) {
        			throw new IllegalArgumentException("Invalid situation name argument");        			
        		}        		
        		m_sitNameArg = args[i + 1];
                m_sitNameArg = m_sitNameArg.trim();
                i++;
        	}
			else if (args[i].equals("-MS")) {
        		if (args.length < i + 2) {
        			throw new IllegalArgumentException("Invalid managed system name argument");
        		}        		
        		m_msn = args[i + 1];
        		m_msn = m_msn.trim();
        		i++;
        	}
			else if (args[i].equals("-CE")) {        	    
        		if (args.length < i + 2) {
        			throw new IllegalArgumentException("Invalid calendar entry argument");
        		}
        		m_calEntry = args[i + 1];
        		m_calEntry = m_calEntry.trim();
        		i++;        	
        	}
			else if (args[i].equals("-PR")) {        	    
        		if (args.length < i + 2) {        			 
        			throw new IllegalArgumentException("Invalid arguments for predicate parameter");        			
        		}        		
        		// parseMultipleParameters receives the index of the flag itself. The i++ below
        		// skips only the first value.
        		parseMultipleParameters(args, i, m_predicateArgs);
        		i++;        		
        	}
			else if (args[i].equals("-CO")) {        	    
        		if (args.length < i + 2) {        			 
        			throw new IllegalArgumentException("Invalid arguments for condition parameter");
        		}
        		parseMultipleParameters(args, i, m_conditionArgs);
        		i++;
        	}
			else if (args[i].equals("-FO")) {
        		m_force = true;	
        	}        	
        } 
		
		// Checked after the loop so that the flags may appear in any order.
		if (m_sitNameArg == null) {
			throw new IllegalArgumentException("-SN (Situation name) is a required argument");	
		}
		
		if (m_msn == null) {
			throw new IllegalArgumentException("\"-MS\" (managed system name) is a required argument");
		}		
	}

	/**
	 * Main delete entry method called by jNIMain.
	 * 
	 * @param args - input arguments
	 */
	private void run(String[] args) {
		// Cleared so that the null check after login reflects only this run.
		m_loginUser = null;

		try {
			// Loaded before parsing, because every later failure path reports through
			// m_commandMsgs.
			m_commandMsgs = PropertyResourceBundle.getBundle(RESBUNDLE_DELETE_OVERRIDE, Locale.getDefault());

			// Both parsers scan the full argument list, each picking out only its own flags.
			parseCommonArgs(args);
			parseArgs(args);
						
			// Initialize the KjrAPI and login
			initializeAndConnect();
           
			// Checks for delete situation override permissions
			assertSitModifyPermissions();
    
			// Only delete the override if the user is logged in
			if (m_loginUser != null) {
				// Load the logged in user in the current thread
				UserManager.setCurrentUser(m_loginUser);		
				
				// Get the QueryPropertySet for the situation.
				PBasedModel sit = getSituationObject(m_sitNameArg);
				// The short name, not the typed argument, is what predicate conversion and the
				// delete use. Prompts still show the typed argument.
				m_sitName = getSituationShortName(m_sitNameArg);
				
				Affinity.loadApplicationMap(AffinityHelper.createAffinityDataDict(), 
                        AffinityHelper.createAffinitySymbolDict(), AffinityHelper.createAffinityMapDict());
		
		        // Make sure we can override it
				if(!SituationOverrideHelper.isSituationOverridable(sit)) {
					// Exit codes from this command are 6 for not overridable or no match, 9 for an
					// ineligible node, 7 for no override or a failed store, and 99 for unexpected
					// errors.
					throw new AdaptiveException(m_commonMsgs,
							"sit_not_overrideable", new Object[]{m_sitNameArg}, RC_INPUT_ERROR);
				}
				
				if(!isOverrideableNode(m_msn)){
					throw new AdaptiveException(m_commonMsgs,
					"node_not_overrideable", new Object[]{m_msn}, RC_INVALID_OBJECT);
				}
				
				getAffinityForNode(m_msn);
				
				ArrayList conditionSets = new ArrayList();
				if (m_conditionArgs != null && !m_conditionArgs.isEmpty()) {
					convertConditionArgsToPropertySets(m_conditionArgs, conditionSets);
					m_logger.info("Condition property sets:\n" + conditionSets);
				}

				ArrayList predicateSets = new ArrayList();
				// Conditions and the calendar entry only narrow the delete when predicates are
				// given. Without predicates, deleteOverride removes every override regardless.
				if (m_predicateArgs != null && !m_predicateArgs.isEmpty()) {
					// This will modify the entries so that the
                    // comparison/evaluation properties are correct and will
                    // return an error message if it is not possible to find the
                    // valid values for the given attribute.
					convertPredicateArgsToPropertySets(m_predicateArgs,
							predicateSets, m_sitName, sit);
					m_logger.info("Predicate property sets:\n" + predicateSets);
				}

				deleteOverride(m_sitName, m_msn, predicateSets, conditionSets);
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
	 * Deletes the override.
	 * 
	 * @param situationName The situation name.
	 * @param managedSystem The managed system.
	 * @param predicateSets The predicate property set(s) (if any).
	 * @param conditionSets The condition property set(s) (if any).
	 * 
	 * @throws AdaptiveException if a delete error occurs
	 */
	private void deleteOverride(String situationName, String managedSystem,
	 ArrayList predicateSets, ArrayList conditionSets)throws AdaptiveException{
		m_logger.entering(CLASSNAME, "deleteOverride", new Object[]{situationName, managedSystem, predicateSets, conditionSets});
		
		// Object to grab the override
		PropertySet overrideSet = null; 
				
		// Make sure there was an override at all!
		overrideSet = SituationOverrideHelper.restoreSituationOverride(situationName, managedSystem);
		
		// If not, don't bother!
		if(overrideSet == null || overrideSet.isEmpty()) {
			// Existence is checked first, so the user is never prompted when there is nothing to
			// delete.
			throw new AdaptiveException(m_commandMsgs, "no_overrides", new Object[]{situationName, managedSystem}, RC_SERVER_EXCEPTION);			
		}
		else {		
			// If we have predicates/conditions - we remove the specific one
			if(predicateSets != null && predicateSets.size() > 0) {
				// Just restore and convert the overrides to an Array so that we are in a uniform state 
				Array allOverrides = restoreAndConvertOverrides(situationName, managedSystem);
							
				// Load up the calendar id so we have it for a filter later if necessary
				String cidString = null;
				// A calendar ID is looked up only for a non-empty -CE value. Otherwise a null ID
				// goes to the matcher.
				if ((m_calEntry != null) && (m_calEntry.length() > 0)) {
					cidString = CalendarHelper.getCalendarIdForName(m_calEntry);

					if ((m_calEntry != null) && (m_calEntry.length() > 0))
						m_logger.info("Calendar entry: " + m_calEntry
								+ " (calendar ID: " + cidString + ")");
				}
								
				// Grab the matching index of the override we are looking for if it exists
				int index = getMatchingOverrideIndex(allOverrides, cidString, predicateSets, conditionSets, true);
				
				// Error if not found
				if(index < 0){
					throw new AdaptiveException(m_commandMsgs, "no_matching_override", new Object[]{situationName, managedSystem}, RC_INPUT_ERROR);
				}
				else {
					// Remove it from the Array list
					allOverrides.remove(index);
									
					// Get the confirmation
					if(getDeleteConfirmation(predicateSets, conditionSets)) {									
						// If they Array is not empty, we want to create a new Override PropertySet to save
						if (!allOverrides.isEmpty()) {
													
							// Make a quick check to see if we have any entries left	
							boolean hasEntries = false;
							// The remove above changed only the in-memory list, so declining
							// confirmation leaves the stored override untouched. This loop records
							// whether any remaining override has a non-empty "-17044" entry list,
							// which controls how the save set is built.
							for(int i = 0; i < allOverrides.size(); i++) {
								PropertySet ps = (PropertySet) allOverrides.at(i);
								Array entries = (Array) ps.getProperty("-17044");
							
								if(entries != null && entries.size() > 0) {
									hasEntries = true;
									break;
								}
							}					
							
							// The survivors are rewritten as one new set. It gets a freshly
							// generated "-1020" ID, and that same ID is the key passed to the
							// save.
							PropertySet copyOfOverride = createOverrideSavePropertySet(situationName, allOverrides, hasEntries);
							//put unique id and situation name
							copyOfOverride.putProperty("-1020",
								FW_Utility.makeUUID(situationName, null));
							copyOfOverride.putProperty("SITUATION", situationName);
							// save it						
							boolean success = SituationOverrideHelper.saveSituationOverride(situationName, managedSystem,
									(String) copyOfOverride.getProperty("-1020"), copyOfOverride);
							if(!success){
								m_logger.severe("The SituationOverrideHelper.removeSituationOverride method returned a fail code " +
										"attempting to delete the override for  " + situationName + " on " + managedSystem + ".");
								
								throw new AdaptiveException(m_commandMsgs, "delete_fail", 
										new Object[] { situationName, managedSystem, m_loggingDir }, RC_SERVER_EXCEPTION);
							}
							
							m_logger.info("The situation override for " + situationName + " on " + managedSystem +" was successfully removed");
							
							System.out.println(MessageFormat.format(m_commandMsgs.getString("delete_override_success"), situationName, managedSystem));
							
							displayPredicatesAndConditions(conditionSets, predicateSets, m_calEntry);
						}
						else {
							// The matched override was the only one, so the whole override is
							// removed instead of saving an empty set.
							boolean success = SituationOverrideHelper.removeSituationOverride(situationName, managedSystem);

							if(!success){
								m_logger.severe("The SituationOverrideHelper.removeSituationOverride method returned a fail code " +
										"attempting to delete the override for  " + situationName + " on " + managedSystem + ".");
								
								throw new AdaptiveException(m_commandMsgs, "delete_fail", 
										new Object[] { situationName, managedSystem, m_loggingDir }, RC_SERVER_EXCEPTION);
							}
				
							m_logger.info("The situation override for " + m_calEntry + " for " + situationName + " on " + managedSystem +" was removed.");
							
							System.out.println(MessageFormat.format(m_commandMsgs.getString("delete_override_success"), situationName, managedSystem));
							
							displayPredicatesAndConditions(conditionSets, predicateSets, m_calEntry);
						}
					}
				}
			}
			else {
				// No predicates are specified - delete them all!!!
				if(getDeleteConfirmation(null, null)) {
					// This is the delete-all path. Any condition sets parsed earlier are not
					// consulted here.
					boolean success = SituationOverrideHelper.removeSituationOverride(situationName, managedSystem);

					if(!success){
						m_logger.severe("The SituationOverrideHelper.removeSituationOverride method returned a fail code " +
								"attempting to delete the override for  " + situationName + " on " + managedSystem + ".");
						
						throw new AdaptiveException(m_commandMsgs, "delete_fail", 
								new Object[] { situationName, managedSystem, m_loggingDir }, RC_SERVER_EXCEPTION);
					}
		
					m_logger.info("All situation overrides for  " + situationName + " on " + managedSystem +" was successfully removed.");
		        
					System.out.println(MessageFormat.format(m_commandMsgs.getString("delete_all_success"), situationName, managedSystem));
				}
			}			
		}
		
		m_logger.exiting(CLASSNAME, "deleteOverride");
	}
		
	/**
	 * Asks the user for confirmation that they want to remove the override(s).
	 * 
	 * @param predicateSets The predicate property set(s) (if any).
	 * @param conditionSets The condition property set(s) (if any).
	 * 
	 * @return boolean true if the user wants to delete, false otherwise.
	 * 
	 * @exception AdaptiveException if there is a problem with user input
	 */
	private boolean getDeleteConfirmation(ArrayList predicateSets, ArrayList conditionSets) throws AdaptiveException {	
		m_logger.entering(CLASSNAME, "getDeleteConfirmation", new Object[]{predicateSets, conditionSets});
		// With -FO, no prompt is shown and the answer is always true.
		boolean success = m_force;
		
		if(!success){
			if(predicateSets != null && !predicateSets.isEmpty()) {
				// Predicate deletes show exactly what will be removed. The delete-all prompt below
				// shows only the situation and system.
				final String msg = " " + MessageFormat.format(m_commandMsgs.getString("delete_override_confirmation_prompt"), m_sitNameArg, m_msn);
				
				System.out.println(msg);		
				displayPredicatesAndConditions(conditionSets, predicateSets, m_calEntry);
			}
			else {
				String msg = " " + MessageFormat.format(m_commandMsgs.getString("delete_all_confirmation_prompt"), m_sitNameArg, m_msn);
				System.out.println(msg);
			}
						
			System.out.print(" " + m_displayMsgs.getString("confirmationPrompt"));
			success = getUserConfirmation();
		}
		
		m_logger.exiting(CLASSNAME, "getDeleteConfirmation", success);
		
		return success;
	}	
	
	/**
	 * Called by JNIMain.  Creates a DeleteOverride and calls the run method
	 * that parses the input arguments and calls the KPC/Candle code needed to delete.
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
	   // run already catches every Throwable. These handlers cover only failures outside it, such
	   // as class loading or construction, and all of them map to 99.
	   try {      
			m_returnCode = RC_SUCCESS;
			DeleteOverride deleteOverride = new DeleteOverride();
			deleteOverride.run(args);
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
		   // m_returnCode is read from a static method, so it is a static field shared by every
		   // run in this JVM.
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
