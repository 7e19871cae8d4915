package com.ibm.tivoli.itm.adaptive;

import candle.fw.model.CalendarDefinition;
import candle.fw.model.CalendarHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Command-line tool that exports calendar definitions from the server into an XML file that
 * calendarXMLHelper can read back. run performs the steps in this order: load messages, parse
 * arguments, set up logging, connect, export, report.
 */
public class bulkExportCalendar extends CalendarUtil {
    private static final long serialVersionUID = 1L;
	
    /**
     * The classname to be used in the logging call methods
     */
    private static String CLASSNAME = bulkExportCalendar.class.getName();

    /**
     * The exit code for the return
     */
    private static int m_returnCode = RC_SUCCESS;
    
    /**
     * The hostname for the command line option 
     */
    private String m_hostName = "localhost";
    
    /**
     * The file name command line option to export the entries to
     */
    private String m_fileName;
    
    /**
     * The absolute file name that is used while conversion from relative filename
     */
    private String m_absoluteFileName;
    
    /**
     * The string array of calendar entry names specified through command line.
     */
    private String[] m_calendarEntryNames;
    
    /**
     * The string array of valid calendar entry names specified through command line.
     */
    private String[] m_validEntries;
    
    /**
     * The string array of invalid calendar entry names specified through command line.
     */
    private String[] m_invalidEntries;
    
    /**
     * A String constant to denote single backslash.
     */
    public final static String  SINGLE_BACKSLASH = "\\\\";
        /**
         * A String constant to denote double backslash.
         */
    public final static String  DOUBLE_BACKSLASH = "\\\\\\\\";
        /**
         * Korean locale
         */
    public final static String KOREAN_LANGUAGE = "ko";
    
    /**
     * The number of calendar entry names specified in the command line
     * These names include the valid and invalid names
     */
    private int m_noOfEntries = 0;
    
    /**
     * The number of calendar entry names that are valid
     */
    private int m_noOfValidEntries = 0;
    
    /**
     * The number of calendar entry names that are invalid
     */
    private int m_noOfInvalidEntries = 0;
    
    /**
     * The number of calendar definitions retrieved from the TEPS
     */
    private int m_calCnt = 0;
    
    /**
     * The Document object that holds the parsed data to be written to a file
     */
    private Document m_doc;
    
    /**
     * The flag variable set when forceful action is requested by the user in command prompt
     */
    private boolean m_force = false;
    
    /**
     * The boolean flag to indicate whether the run has exported the entries successfully or not
     */
    private boolean m_exported = false;
    
    /**
     * Definitions that passed validation, in the same index order as m_validEntries. Only the
     * first m_noOfValidEntries slots are filled.
     */
    CalendarDefinition[] m_validCalEntries;
    /**
     * Constructor for bulkExportCalendar.
     */
    public bulkExportCalendar() 
    {
        super();
    }

    /**
     * Parses the arguments from the command prompt
     * @param args An array of command line arguments
     * @throws IllegalArgumentException if an invalid argument was found
     * @throws Exception if an underlying exception occurs
     */
    private void parseArgs(String[] args) throws IllegalArgumentException, Exception
    {
        // A later option of the same kind overrides an earlier one.
        for(int i = 0; i < args.length; i++)
        {
            if(args[i].startsWith("-CH"))
            {
                // Every option value starts at index 5, so the two characters after the
                // three-letter option name are skipped. An argument shorter than five characters
                // makes substring throw, and run then returns 99.
                m_candleHomeDir = args[i].substring(5);             
            }   
            else if (args[i].startsWith("-HN"))
            {
                //extract the hostname from the command
                m_hostName = args[i].substring(5);
               
            }
            else if(args[i].startsWith("-LU"))
            {   
                m_loginUID = args[i].substring(5);                  
            }
            else if (args[i].startsWith("-LP"))
            {
                // An empty -LP value sets an empty password instead of leaving it null.
                if (args[i].substring(5).length() > 0)
                {
                    m_loginPwd = args[i].substring(5);
                }
                else
                {
                    m_loginPwd = "";
                }
            }
            else if(args[i].startsWith("-FN"))
            {      
                m_fileName = args[i].substring(5);
                // Only the file name is trimmed; the other option values are kept as given.
                m_fileName = m_fileName.trim();
            } 
            else if (args[i].startsWith("-CN"))
            {
                //extract the calendar entry names into a collection
                boolean lastEntry = false;
                ArrayList calendarEntries  = new ArrayList();
                // Names are read from the sixth character, like every other value. Each comma
                // ends one name, so "a,,b" yields an empty name between the commas, and a trailing
                // comma yields a final empty name.
                int startIndex = 5;
                do
                {   int endIndex = args[i].indexOf(",", startIndex);
                    if (endIndex == -1)
                    {
                        endIndex = args[i].length();
                        lastEntry = true;
                    }
                    String calName = args[i].substring(startIndex, endIndex).trim();
                    // replaceAll makes non-overlapping replacements, so one pass turns four spaces
                    // into two. The loop repeats until only single spaces remain, e.g. "Work
                    // Days" becomes "Work Days".
                    while(calName.indexOf("  ") >= 0)
                    {
                    	 calName = calName.replaceAll("  ", " ");
                    }
                    calendarEntries.add(calName);
                    m_noOfEntries++;
                    startIndex = endIndex + 1;                                              
                } while (!lastEntry);              

                //remove the duplicates
                HashSet      entriesSet = new HashSet(calendarEntries);
                // Duplicates are dropped through a HashSet, so m_calendarEntryNames no longer
                // follows the command-line order. Only exact duplicates go: "Days" and "days" both
                // stay.
                calendarEntries.clear();
                calendarEntries.addAll(entriesSet);
                // Recounted after removing duplicates. A later -CN argument replaces the earlier
                // names rather than adding to them.
                m_noOfEntries = calendarEntries.size();
                m_calendarEntryNames = new String[m_noOfEntries];
                for (int j = 0; j < m_noOfEntries; j++)
                    m_calendarEntryNames[j] = (String)calendarEntries.get(j);
            }else if(args[i].startsWith("-FA"))
            {
                m_force = true;
            } 

        }  // END OF for

        // -CH, -LU and -FN are required, and the last two must be non-empty. -HN defaults to
        // localhost and -LP may be absent. Unknown options are ignored.
        if(m_candleHomeDir == null || m_loginUID == null || m_loginUID.length() == 0 || m_fileName == null || m_fileName.length() == 0)
            throw new IllegalArgumentException();
     }// end parseArgs()


    /**
     * This function populates a Document object and writes to a XML file
     * @throws AdaptiveException
     */
    private void exportCalendarToXML ()throws AdaptiveException, Exception
    { 
        m_logger.entering(CLASSNAME, "exportCalendarToXML");
        
        //get the Calendar entries available on the server
        calendarXMLHelper helper = new calendarXMLHelper();
        m_logger.log(Level.INFO, "Retrieving calendar definition from the server");
        Enumeration  calendars = CalendarHelper.getCalendars();
        CalendarDefinition[] allCalendarEntries = new CalendarDefinition[500];
        m_calCnt = 0; 
        while(calendars.hasMoreElements())
        {
            if (m_calCnt == allCalendarEntries.length)
                allCalendarEntries = Arrays.copyOf(allCalendarEntries, m_calCnt * 2);
            allCalendarEntries[m_calCnt++] = (CalendarDefinition) calendars.nextElement();          }
        m_validCalEntries = new CalendarDefinition[m_calCnt];

        // An empty server list returns without prompting or writing. displayExportMessage then
        // reports no_entries because m_calCnt stays 0.
        if(m_calCnt == 0)
        {
            m_logger.log(Level.WARNING, "No calendar entries were found on the server");
            return;
        }

        //validate the input specified in the command line
        m_validEntries = new String[m_calCnt + 100];
        m_invalidEntries = new String[m_calCnt + 100];
        if (m_noOfEntries > 0)
        {
            m_logger.log(Level.INFO, "User has specified calendar entry names, validating the names");
            for (int i = 0; i < m_noOfEntries; i++)
            {
                boolean found = false;
                int calIndex = 0;
                for(calIndex = 0; calIndex < m_calCnt; calIndex ++)
                {
                    // Matching is exact and case-sensitive, applied after parseArgs has collapsed
                    // spaces. The first definition with the name is taken.
                    if (allCalendarEntries[calIndex].getName().equals(m_calendarEntryNames[i]))
                    {
                        found = true;
                        break;
                    }
                }

                if (found)
                {
                    m_validCalEntries[m_noOfValidEntries] = allCalendarEntries[calIndex];
                    m_validEntries[m_noOfValidEntries++] = m_calendarEntryNames[i];
                }

                else
                {
                	m_logger.log(Level.WARNING, "The calendar entry "+m_calendarEntryNames[i]+" was not found");
                    m_invalidEntries[m_noOfInvalidEntries++] = m_calendarEntryNames[i];
                }
            }
        }
        else
        {
            // Without -CN every server entry is exported, so m_noOfInvalidEntries stays 0.
            for (int i =0; i < m_calCnt; i++)
            {
                m_validCalEntries[m_noOfValidEntries] = allCalendarEntries[i];
                m_validEntries[m_noOfValidEntries++] = allCalendarEntries[i].getName();
            }
        }

        // Fails only when names were given and none matched. A partial match exports the matching
        // entries, and displayExportMessage lists the rest.
        if (m_noOfInvalidEntries > 0 && (m_noOfInvalidEntries == m_noOfEntries))
        {
            m_logger.log(Level.SEVERE, "All the calendar entry names specified are invalid");
            throw new AdaptiveException(m_messages, "all_invalid",
                                            new Object[]{m_baseServerURL}, RC_INPUT_ERROR);
        }

        // construct the document object from the entire list.
        m_logger.log(Level.INFO, "Constructing the Document object to write the XML content to file");
        try
        {
            // Any failure while building the DOM is reported as unexpected_error with return code
            // 6.
            formDocumentObject();
        } catch (Exception e)
        {
            m_logger.log(Level.SEVERE, "Unexpected error occured when constructing the Document object, there may be problem with the calendar data");
            throw new AdaptiveException(m_messages, "unexpected_error", new Object[]{}, RC_INPUT_ERROR);
        }

        File fName = new File(m_fileName);
        // The absolute path is used for the prompt, the write and every message, so a relative -FN
        // value resolves against the working directory.
        m_absoluteFileName = fName.getAbsolutePath();
        
        // An existing file is only announced here. It is overwritten only if the user answers Y or
        // -FA was given.
        if(fName.exists())
        {
        	m_logger.log(Level.WARNING, "The specified file " + m_absoluteFileName + " already exists");
            
            String msg = MessageFormat.format(m_messages.getString("file_already_exist"), m_absoluteFileName);
            System.out.println(msg);
            
        }        

        String input = "";
        String toWrite = "";
        if(m_noOfEntries > 0)
        {
            toWrite = MessageFormat.format(m_messages.getString("prompt_specified"), m_absoluteFileName);
        }
        else
        {
        	toWrite = MessageFormat.format(m_messages.getString("prompt_all"), m_absoluteFileName);
        }
        
        if (m_force == false)
        {
            // Re-prompts until the answer is Y or N in any case. End of input, where readLine
            // returns null, counts as N, so a closed stdin cannot loop forever.
            while(!(input.equalsIgnoreCase("Y") || input.equalsIgnoreCase("N")) )
            {
                System.out.print(toWrite);                                                            

                BufferedReader buf = new BufferedReader(new InputStreamReader(System.in));            
                input = buf.readLine();  
                
                
                if(input == null)
                {
                    input = "N";         
                }                         
            }   			                      
        } else {
            input = "Y";
        }
        
        try
        {
            // Any answer other than Y leaves m_exported false, so displayExportMessage prints no
            // result message.
            if(input.equalsIgnoreCase("Y"))                                                                  
            {
                m_logger.log(Level.INFO, "Writing the retrieved calendar entries to the file");
                helper.writeXMLFile(m_doc, m_absoluteFileName); 
                m_exported = true;
            }

        }               
        catch(AdaptiveException e)                                 
        {
            // Failures from writeXMLFile are rethrown with the absolute path so the user sees
            // which file failed. Both cases use return code 6.
            m_logger.severe(e.getLocalizedMessage());
            m_logger.severe("Error occured while writing data to XML file");
            throw new AdaptiveException(m_messages,"export_io_error",new Object[] {m_absoluteFileName, m_loggingDir },RC_INPUT_ERROR, e);
        } 
        catch (FileNotFoundException e)  
        {
            m_logger.severe(e.getLocalizedMessage());
            m_logger.severe("The XML file to be exported was not found");
            throw new AdaptiveException(m_messages,"file_not_found_error",new Object[] {m_absoluteFileName},RC_INPUT_ERROR, e);
        }
        m_logger.exiting(CLASSNAME, "exportCalendarToXML");
     }
     
     
     private void formDocumentObject() throws Exception
     {
         m_logger.entering(CLASSNAME, "formDocumentObject");
         m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         Element calendarElement = m_doc.createElement("Calendar");
         calendarElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
         // This schema name matches the calendar.xsd that calendarXMLHelper.parseXMLFile validates
         // against.
         calendarElement.setAttribute("xsi:noNamespaceSchemaLocation", "calendar.xsd");
         m_doc.appendChild(calendarElement);
         for (int i = 0; i < m_noOfValidEntries; i++)               
         {      
             m_logger.log(Level.INFO, "Adding calendar entry "+m_validCalEntries[i].getName()+" to the Document");
             Element calendarEntryElement = m_doc.createElement("CalendarEntry");
             calendarElement.appendChild(calendarEntryElement);         
         
             // Child order is ID, NAME, DESC, INFO, TYPE, CRONDATA.
             // calendarXMLHelper.getCalendarEntries creates the definition when it reads ID and
             // sets the other fields on it, so ID must stay first.
             Element id = m_doc.createElement("ID");
             id.setTextContent(m_validCalEntries[i].getId());
             calendarEntryElement.appendChild(id);
         
             Element name = m_doc.createElement("NAME");
             name.setTextContent(m_validCalEntries[i].getName());
             calendarEntryElement.appendChild(name);
         
             Element desc = m_doc.createElement("DESC");
             desc.setTextContent(m_validCalEntries[i].getDescription());
             calendarEntryElement.appendChild(desc);

             Element info = m_doc.createElement("INFO");
             info.setTextContent(m_validCalEntries[i].getInfo());
             calendarEntryElement.appendChild(info);
         
             Element type = m_doc.createElement("TYPE");
             type.setTextContent(m_validCalEntries[i].getType());
             calendarEntryElement.appendChild(type);
         
             Element crondata = m_doc.createElement("CRONDATA");
             crondata.setTextContent(m_validCalEntries[i].getData());
             calendarEntryElement.appendChild(crondata);
         }//end for
         m_logger.log (Level.INFO, "Document object constructed successfully for all/specified calendar entries.");
         m_logger.exiting(CLASSNAME, "formDocumentObject");
     }
     /**
      * Function to display information before exit
      */
     private void displayExportMessage() throws AdaptiveException, Exception
     {
            m_logger.entering(CLASSNAME, "displayExportMessage");
            // display the successful action
            String toWrite ;
            // Branch order matters: an empty server wins, then a partial match, then a full match
            // of named entries, then an export of all entries. A declined prompt prints nothing.
            if (m_calCnt==0)
            {
                m_logger.log(Level.WARNING, "No calendar entries were found on the server to export");
                toWrite = MessageFormat.format(m_messages.getString("no_entries"), m_baseServerURL);
                System.out.println(toWrite);
            }
            else if((m_noOfInvalidEntries > 0) && m_noOfEntries > 0 && m_exported)
            {
                String invalidEntriesList = "";
                for (int i = 0; i < m_noOfInvalidEntries; i++)
                {
                    if (i != 0)
                        invalidEntriesList = invalidEntriesList + ", ";
                    invalidEntriesList = invalidEntriesList + 
                                                    m_invalidEntries[i];
                }
                toWrite = MessageFormat.format(m_messages.getString("some_invalid"), invalidEntriesList);
                System.out.println(toWrite);
            } 
            else if (m_noOfEntries > 0  && m_exported)
            {
                toWrite = MessageFormat.format(m_messages.getString("all_valid"), m_absoluteFileName);

                System.out.println(toWrite);
            } 
            else if (m_exported)
            {
                m_logger.log(Level.INFO, "All the calendar entries were exported successfully");
            	toWrite = MessageFormat.format(m_messages.getString("export_success"), m_absoluteFileName);
            	System.out.println(toWrite);                                                                    
            }           
            m_logger.exiting(CLASSNAME, "displayExportMessage");
    }
     
    /**
     * The method to be invoked to enter the main method of the class
     * This can be called either through Java or through jni. The return
     * values of the private functions are intended to be used for JNI.
     * @param args Array of String arguments. The allowed parameters are:
     * <ul><li>-CH - The candle home directory.
     * <li>-HN - (Optional)The host name of the server
     * <li>-LU - The user ID required to contact the server
     * <li>-LP - The password required to contact the server
     * <li>-FN - The filename to which the Calendar entries have to be exported
     * <li>-CN - (Optional)The names of the calendar entry names separated by commas
     * <li>-FA - (Optional)Export without prompting for confirmation
     * <ul>
     * @exception Exception if a unknown underlying exception occurs.
     */
    public void run(String[] args) throws Exception
    {

        try
        {   		
            // The bundle is loaded before parseArgs so that the IllegalArgumentException handler
            // can print its messages. If loading fails, the return code is 99.
            m_messages = PropertyResourceBundle.getBundle(RESBUNDLE_EXPORTCALENDAR,Locale.getDefault());
           
            parseArgs(args);  
      
            // Logging is set up only after the arguments parse, and the IllegalArgumentException
            // handler below does not log.
            initLogging(null);
                                      
            connectToTEPS(m_hostName);
            
            m_logger.log(Level.INFO, "Connected to TEPS. Validating user credentials.");
            
            exportCalendarToXML();
            
            displayExportMessage();
                                                               
        }   
        catch (AdaptiveException e)
        {
            m_logger.log(Level.SEVERE, "Exception : " + e);
            Throwable cause = e.getCause();
            if( cause != null) 
            {
                m_logger.log(Level.SEVERE, "Exception caught:", cause);
            }   
            m_logger.log(Level.SEVERE, e.getMessage());
            
            //print the AdaptiveException thrown.
            System.err.println(" " + e.getMessage());
            
            String explStr = e.getExplanation();
            if(explStr != null)
            {
                System.err.println("\n " + explStr);
            }

            String opStr = e.getOperatorResponse();
            if(opStr != null)
            {
                System.err.println("\n " + opStr);
            }
            
            // The return code comes from the exception; those thrown in this class use 6.
            m_returnCode = e.getReturnCode();
        }
        
        catch(IllegalArgumentException e)
        {
            // Argument errors always return 6. Missing message keys are skipped so the code is
            // still returned.
            m_returnCode = RC_INPUT_ERROR;
            try
            {

                String str = "invalid_input";
                String msg = m_messages.getString(str);
                System.err.println(msg);
                
                str = "invalid_input_EXP";
                msg = m_messages.getString(str);
                System.err.println(msg);
                
                str= "invalid_input_OPR";
                msg = m_messages.getString(str);
                System.err.println(msg);
            }
            catch(MissingResourceException exp)
            {}
        }
        catch(Exception e)
        {
            // Unexpected exceptions return 99. Each output step is guarded separately, so a
            // missing key or an unset logger does not stop the remaining output.
            m_returnCode = RC_UNKNOWN;
            
            try {
                m_logger.log(Level.SEVERE, "An unexpected error has occured", e);
                m_logger.log(Level.SEVERE, e.getLocalizedMessage());
                m_logger.log(Level.SEVERE, e.getStackTrace().toString());
            } catch (Exception ex1) {}

            

            try
            {
                String msg = MessageFormat.format(m_messages.getString("unexpected_error"),m_loggingDir);
                System.err.println(msg + "\n");

            }
            catch(MissingResourceException ex2)
            {}

            try
            {
               String msg = m_messages.getString("unexpected_error_EXP");
               System.err.println(msg + "\n");
            }
            catch(MissingResourceException ex2)
            {} 
            try
            {
               String msg = m_messages.getString("unexpected_error_OPR");
               System.err.println(msg);
            }
            catch(MissingResourceException ex2)
            {}
        }
    }
    
    /**
     * The command line entry point method.
     * 
     * @param args Array of String arguments.allowed options are :
     * <ul>
     * <li>-CH - The candle home directory.
     * <li>-HN - (Optional)The host name of the server
     * <li>-LU - The user ID required to contact the server
     * <li>-LP - The password required to contact the server
     * <li>-FN - The filename to which the Calendar entries have to be exported
     * <li>-CN - (Optional)The names of the calendar entry names separated by commas
     * <li>-FA - (Optional)Export without prompting for confirmation
     * </ul>
     * 
     */
    public static void main(String[] args) 
    {
        // The process exit status is the value returned by jnimain.
        System.exit(jnimain(args));        
    }
    
    /**
     * The JNI entry point method.
     * 
     * @param args Array of String arguments.allowed options are :
     * <ul>
     * <li>-CH - The candle home directory.
     * <li>-HN - (Optional)The host name of the server
     * <li>-LU - The user ID required to contact the server
     * <li>-LP - The password required to contact the server
     * <li>-FN - The filename to which the Calendar entries have to be exported
     * <li>-CN - (Optional)The names of the calendar entry names separated by commas
     * <li>-FA - (Optional)Export without prompting for confirmation
     * </ul>
     * @return exit code
     * 
     */
    public static int jnimain(String[] args)
    {   	
        // These handlers catch linkage and class-initialisation Errors, which run's Exception
        // handlers do not cover, plus whatever run lets escape. Each sets 99. Output is attempted
        // inside try blocks because m_messages or m_logger may not be set up yet.
        try
        {
            m_returnCode = RC_SUCCESS;
            bulkExportCalendar instance = new bulkExportCalendar();
            instance.run(args);
        }
        catch(ExceptionInInitializerError initException)
        {
            try
            {
                String msg = MessageFormat.format(m_messages.getString("unexpected_error"),m_loggingDir);
                System.err.println(msg);
                m_logger.log(Level.SEVERE, "Initialization failed. There may be problem with the Jar files in the system.");
                
            }
            catch(Exception ex)
            {
            }
            m_returnCode = RC_UNKNOWN;
        }
        catch(SecurityException securityException)
        {
            try
            {
                String msg = MessageFormat.format(m_messages.getString("unexpected_error"),m_loggingDir);
                System.err.println(msg);
                m_logger.log(Level.SEVERE, "Security Exception occured. There may be problem with the Jar files in the system.");                
            }
            catch(Exception ex)
            {
            }
            m_returnCode = RC_UNKNOWN;
        }
        catch(NoClassDefFoundError nocdf)
        {
            try
            {
                String msg = MessageFormat.format(m_messages.getString("unexpected_error"),m_loggingDir);
                System.err.println(msg);
                m_logger.log(Level.SEVERE, "A required Class was not found. There may be problem with the Jar files in the system.");                
            }
            catch(Exception ex)
            {
            }
            m_returnCode = RC_UNKNOWN;
        }
        // These NoSuchMethodError may be due to the wrong
        // version of the jar file being used.
        catch(NoSuchMethodError nsme)
        {
            try
            {
                String msg = MessageFormat.format(m_messages.getString("unexpected_error"),m_loggingDir);
                System.err.println(msg);
                m_logger.log(Level.SEVERE, "A required function was missing. There may be problem with the Jar files in the system.");                
            }
            catch(Exception ex)
            {
            }
            m_returnCode = RC_UNKNOWN;
        }
        catch(Exception e)
        {
            try
            {
                String msg = MessageFormat.format(m_messages.getString("unexpected_error"),m_loggingDir);
                System.err.println(msg);
                m_logger.log(Level.SEVERE,"An unhandled exception was caught - " + e.getMessage());
            }
            catch(Exception ex)
            {
            }
            m_returnCode = RC_UNKNOWN;
        }
        return m_returnCode;
    }
}
