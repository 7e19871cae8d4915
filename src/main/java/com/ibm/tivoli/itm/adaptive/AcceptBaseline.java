package com.ibm.tivoli.itm.adaptive;

import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;

public class AcceptBaseline extends Baseline
{

	private static final long  serialVersionUID = 0L;

    
    /**
     * Creates a new AcceptBaseline and sets the class name.
     */
    public AcceptBaseline ()
    {
         CLASSNAME = AcceptBaseline.class.getName ();

    }

    /**
	 *  Get the thresholds and key conditions
	 *  Verify the thresholds
	 *  Set the overrides (Call setoverride)
	 */
    private void runBaseline (String [] args)
    {
        // Every failure, including unchecked ones, ends up in m_returnCode through the two catch
        // blocks below, so nothing thrown in here reaches jnimain.
        m_loginUser = null;

        try 
        {
	        m_commandMsgs = PropertyResourceBundle.getBundle
			          (RESBUNDLE_ACCEPT_BASELINE, Locale.getDefault ());
	        
	        PropertySet results = run (args);
	        // run checks the view permission only; setting the overrides needs modify.
	        assertSitModifyPermissions ();
	        
	        
            // A missing threshold list throws NullPointerException on size(), and the Throwable
            // handler reports it as unexpected_error with code 99. An empty list only prints
            // no_baseline_results and leaves m_returnCode as it was.
            Array baselineThresholds = (Array) results.getProperty ("-17047"); 
			if (baselineThresholds.size () > 0) 
		    {
                // Construct a list containing the key conditions, if any
                Array conditionsArray = (Array) results.getProperty ("-17044");
                // This stays null when no key condition was given.
                // That null is then passed to every setOverride call.
                ArrayList conditionsList = null;
                if (conditionsArray != null && conditionsArray.size () > 0)
				{
                    int conditionsArraySize = conditionsArray.size ();
                    conditionsList = new ArrayList (conditionsArraySize);
                    for (int i = 0; i < conditionsArraySize; i++)
					{
                        conditionsList.add (conditionsArray.at (i));
                    }
                }

                // Verify thresholds to ensure they are in range.
                for (int i = 0; i < baselineThresholds.size (); i++)
				{
                    // All thresholds are checked in this pass before any override is sent. A range
                    // failure raised here therefore stops the command before anything is changed
                    // on TEPS.
                    PropertySet thresh = (PropertySet) baselineThresholds.at (i);
                    assertThresholdValueIsWithinRange ((String)thresh.getProperty ("-17019"),
                                                       (String)thresh.getProperty ("-17017"),
                                                        m_msn,
                                                        m_sitNameArg);
                }

                // Create the override and set it on TEPS.
                System.out.println (MessageFormat.format (m_commandMsgs.getString
                                    ("setting_overrides"), new Object [] {m_sitNameArg,
                                                         m_msn}));
                for (int i = 0; i < baselineThresholds.size (); i++)
				{
                    PropertySet thresh = (PropertySet) baselineThresholds.at (i);
                    String calendarId = (String)thresh.getProperty ("-17048");
                    // Each threshold is sent on its own as a one-element list. A failure partway
                    // through leaves the overrides for earlier thresholds already set.
                    ArrayList singleThreshold = new ArrayList (1);
                    singleThreshold.add (thresh);

                    SetOverride setOverride = new SetOverride ();
                    // An empty calendarId is treated like a missing one and sets the default
                    // override. Both branches check the boolean that setOverride returns.
                    if (calendarId != null && calendarId.length () > 0)
					{
                        // calendarId was passed in, so user wants to set an
                        // override on a specific calendar entry.
                        if (!setOverride.setOverride (m_sitName,
                                                 m_msn,
                                                 calendarId,
                                                 singleThreshold,
                                                 conditionsList))
                        {
                            m_logger.severe ("ERROR setoverride operation failed for calendar entry " + calendarId);
                            throw new AdaptiveException (m_commonMsgs, "unexpected_error",
                                            new Object [] {m_loggingDir}, RC_UNKNOWN);
                        }
                        System.out.println (MessageFormat.format (m_commandMsgs.getString
                                           ("calentry_override_success"), new Object [] {
                                             thresh.getProperty ("-17019"), calendarId }));
                    }
					else
					{
                        // calendarId IS null so set the default override
                        if (!setOverride.setOverride (m_sitName,
                                                      m_msn,
                                                      null, // use a null calendarId
                                                      singleThreshold,
                                                      conditionsList))
						{
                            // unexpected failure reported by setoverride operation!
                            m_logger.severe ("ERROR setoverride operation failed - check "+
                                "AdaptiveMonitoringCLI_KCJRAS1.LOG log file.");
                            // The message names the logging directory so the user can find the log.
                            throw new AdaptiveException (m_commonMsgs,
                                            "unexpected_error",
                                            new Object [] {m_loggingDir},
                                            RC_UNKNOWN);
                        }
                        System.out.println (MessageFormat.format (m_commandMsgs.getString
                                           ("default_override_success"), new Object [] {
                                             thresh.getProperty ("-17019")}));
                    }
                }
            } 
            else 
			{
                System.out.println(MessageFormat.format
				                   (m_commonMsgs.getString ("no_baseline_results"), new Object [0]));
            }
        } 
        catch (AdaptiveException ex)
		{
        	m_returnCode = displayAdaptiveExceptionMsg (ex);
        } 
		catch (Throwable t) 
		{
            // Any other error is wrapped with its cause attached and reported through the same
            // path as AdaptiveException, with code 99.
            m_logger.log(Level.SEVERE,
                         "An unexpected error has occured, " +
                         "throwable caught in run() method", t);
			m_returnCode = displayAdaptiveExceptionMsg 
	                        (new AdaptiveException (m_commonMsgs, "unexpected_error",
							 new Object [] {m_loggingDir}, RC_UNKNOWN, t));
        }
    } // end of runBaseline() method
	
	
    /**
     * Runs the command through jnimain() in order to receive a return code
     * and exits the system with that return code.
     */
    public static void main (String [] args)
    {
    	// The process exit status is whatever jnimain returns.
    	System.exit (jnimain (args));
    }
	
    /**
     * The jnimain method for handling a run through JNI Call.
     * ( So that we can proper error via JNI and log those errors ).
     */
    public static int jnimain (String[] args)
    {
    /*
     *  Catching initialization errors
     */
    try 
    {
    // Only errors from loading or initialising the classes reach the handlers below, because
    // runBaseline catches every Throwable itself.
    m_returnCode = RC_SUCCESS;
    AcceptBaseline acceptBaseline = new AcceptBaseline ();
    acceptBaseline.runBaseline (args);
    } 
    catch (ExceptionInInitializerError ex) 
    {
        String outMsg = MessageFormat.format (
             m_commonMsgs.getString ("unexpected_error"),
             m_loggingDir);
        // Log an error.
        try 
        {
	        // Logging is guarded so that a failure while logging does not stop the message from
	        // printing or code 99 from being set.
	        m_logger.log(Level.SEVERE, "Initialization failed." +
	             " There may be problem with the jar files in the system.");
        }
        catch(Exception e) {}
            System.err.println (outMsg);
            m_returnCode = RC_UNKNOWN;
    }
    catch (SecurityException se)
    {
             String outMsg =
                  MessageFormat.format
                      (m_commonMsgs.getString("unexpected_error"),
                       m_loggingDir);
            // Log an error.
           try 
           {
                m_logger.log(Level.SEVERE, "Security Exception occured." +
                      " There may be problem with the Jar files in the system.");
           }
           catch (Exception e) { }
           System.err.println (outMsg);
           m_returnCode = RC_UNKNOWN;
    }
    catch (NoClassDefFoundError ne)
    {
             String outMsg =MessageFormat.format
                            (m_commonMsgs.getString ("unexpected_error"),
                             m_loggingDir);
             System.err.println (outMsg);
             m_returnCode = RC_UNKNOWN;
    }
    catch (NoSuchMethodError nm)
    {
             String outMsg =MessageFormat.format
                            (m_commonMsgs.getString ("unexpected_error"),
                             m_loggingDir);
             System.err.println (outMsg);
             m_returnCode = RC_UNKNOWN;
    }
    
        // m_returnCode is static, so each call starts it again from RC_SUCCESS.
        return (m_returnCode);
    }

} // end of AcceptBaseline
