/*
 * Imports calendar definitions from an XML file into a server. run loads the message bundle,
 * parses options, starts logging, connects, imports, and then reports unless the user declined at
 * the first prompt. importCalendarFromXML takes either the entries named by -CN or every entry,
 * checks each one's CRON text with validateCRON, and passes those that succeed to
 * writeDefinitionToTeps. That method looks up a server list, cached once by checkIdExists and
 * checkNameExists, to keep, regenerate or reuse an ID, and asks before any overwrite unless force
 * is on. Counters filled during the import let displayImportMessage choose the closing message or
 * exception, and jnimain turns the outcome into a return code.
 */
package com.ibm.tivoli.itm.adaptive;

import candle.fw.model.CalendarDefinition;
import candle.fw.model.CalendarHelper;
import candle.kjr.util.Latin1DocumentFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.UUID;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * m_logger, m_messages, m_loginUID, m_candleHomeDir, m_loggingDir and the RC_ codes are not
 * declared here, so they come from CalendarUtil or its supertypes.
 */
public class bulkImportCalendar extends CalendarUtil
{	
	private static final long serialVersionUID = 1L;
	private static String CLASSNAME = bulkImportCalendar.class.getName();
	/**
	 * Static, so one value is shared by every instance in the JVM. run sets it from whichever
	 * exception ended the import, and it stays RC_SUCCESS when nothing is thrown.
	 */
	private static int m_returnCode = RC_SUCCESS;
	private String m_hostName;
	private String m_fileName;
	private String m_absoluteFileName;
	/**
	 * Holds the distinct names given with -CN. Only the first m_noOfEntries slots are ever read,
	 * so without -CN the placeholder array from parseArgs is never read.
	 */
	private String[] m_calendarEntryNames;
	/**
	 * Both arrays are filled from index 0. m_noOfValidEntries and m_noOfInvalidEntries mark how
	 * many slots are in use.
	 */
	private String[] m_validEntries;
	private String[] m_invalidEntries;
	/**
	 * Number of distinct -CN names. Zero selects the import-every-entry path, and
	 * displayImportMessage uses it to choose between the named and the all-entries messages.
	 */
	private int m_noOfEntries;
	private int m_noOfValidEntries;
	private int m_noOfInvalidEntries;
	/**
	 * Counts definitions the user chose not to overwrite at the exists prompt.
	 */
	private int m_noOfIgnored;
	private int m_noOfFileEntries;
	/**
	 * Counts entries whose CRON text failed validation and were skipped. displayImportMessage
	 * compares it with m_noOfFileEntries and m_noOfValidEntries to detect total failure.
	 */
	private int m_invalidCronCnt;
	/**
	 * The Java literal holds two backslash characters, which as a regular expression matches one
	 * backslash. DOUBLE_BACKSLASH likewise holds four and matches two.
	 */
	public static final String SINGLE_BACKSLASH = "\\\\";
	public static final String DOUBLE_BACKSLASH = "\\\\\\\\";
	public static final String KOREAN_LANGUAGE = "ko";
	private Document m_doc;

	/**
	 * Once true, both lookups reuse m_calEntries instead of asking the server again.
	 */
	private boolean m_entriesLoaded;
	/**
	 * Set by -FA, or by answering A at an exists prompt. While true, no further prompt is shown
	 * and existing names are overwritten.
	 */
	private boolean m_force;
	/**
	 * Set when the user answers N, or input ends, at the first import prompt. run then skips
	 * displayImportMessage.
	 */
	private boolean m_notImported;
	private static int m_calCnt;
	private CalendarDefinition[] m_calEntries;
	/**
	 * validateCRON leaves its lower-cased, name-substituted copy of the CRON text here. The caller
	 * copies it into the definition only after validation passes.
	 */
	private String tempCronEntry="";
	/**
	 * The array index is the number substituted for a name, so sun becomes 0 and sat becomes 6.
	 */
	public String[] days = {"sun","mon","tue","wed","thu","fri","sat"};
	/**
	 * Months are substituted as index plus one, so jan becomes 1 and dec becomes 12.
	 */
	public String[] months = {"jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec"};
	
	/**
	 * m_hostName starts as localhost, and only -HN changes it.
	 */
	public bulkImportCalendar() {
		m_entriesLoaded = false;
		m_force = false;
		m_noOfIgnored = 0;
		m_noOfFileEntries = 0;
		m_notImported = false;
		m_invalidCronCnt = 0;
        m_hostName = "localhost";
		m_noOfEntries = 0;
		m_noOfValidEntries = 0;
		m_noOfInvalidEntries = 0;
	}

	/**
	 * Each option is recognised by its first three characters, and its value is read from index 5
	 * on, so the two characters after the prefix are skipped whatever they are. A later repeat of
	 * an option replaces the earlier value. An argument shorter than five characters with a known
	 * prefix makes substring throw StringIndexOutOfBoundsException, which run reports as an
	 * unexpected error rather than as invalid input.
	 */
	private void parseArgs(String[] args) throws IllegalArgumentException, Exception
	{
		// Placeholder so the field is never null. It is replaced only when -CN is present.
		m_calendarEntryNames = new String[500];
		for (int i = 0; i < args.length; i++){
			if (args[i].startsWith("-CH")) {
				m_candleHomeDir = args[i].substring(5);
			}
			else if (args[i].startsWith("-HN")) {
				m_hostName = args[i].substring(5);
			}
			else if (args[i].startsWith("-LU")) {
				m_loginUID = args[i].substring(5);
			} 
			else if (args[i].startsWith("-LP")) {
					// An empty -LP value still sets m_loginPwd, to an empty string. Without -LP
					// the field keeps whatever value it already had.
					if (args[i].substring(5).length() > 0)
						m_loginPwd = args[i].substring(5);
					else
						m_loginPwd = "";
			}
		    else if (args[i].startsWith("-FN")) {
		    	m_fileName = args[i].substring(5);
		    	m_fileName = m_fileName.trim();
		    }
			else if (args[i].startsWith("-CN")) {
				boolean lastEntry = false;
				ArrayList<String> calendarEntries = new ArrayList<String>();
				// Names start at the sixth character, like every other value.
				int startIndex = 5;
				do {
					// For example, with "Weekend , Night  Shift" from index 5 the first pass takes
					// "Weekend " up to the comma and the second takes the rest. An empty piece, as
					// in "a,,b" or after a trailing comma, is kept as an empty name.
					int endIndex = args[i].indexOf(",", startIndex);
					if (endIndex == -1) {
						endIndex = args[i].length();
						// No further comma means this is the last name, and setting lastEntry
						// ends the loop.
						lastEntry = true;
					}
					String calendarEntryToList = args[i].substring(startIndex, endIndex);
					calendarEntryToList = calendarEntryToList.trim();
					// One replaceAll pass turns three spaces into two, so the loop repeats until
					// no double space remains, turning "Night  Shift" into "Night Shift". Tabs and
					// other whitespace are left as they are.
					while (calendarEntryToList.indexOf("  ") >= 0) {
						calendarEntryToList = calendarEntryToList.replaceAll("  ", " ");
					} 
					calendarEntries.add(calendarEntryToList);
					// This running count is discarded at the end, where the size after
					// de-duplication replaces it.
					m_noOfEntries++;
					startIndex = endIndex + 1; 
				} while (lastEntry == false);
				
				// The set drops repeated names. The resulting order follows set iteration, not the
				// command line, so processing and the invalid-name list may come out in a
				// different order.
				HashSet<String> calendarDefinitionNames = new HashSet<String>(calendarEntries);
				calendarEntries.clear();
				calendarEntries.addAll(calendarDefinitionNames);
				
				m_noOfEntries = calendarEntries.size();
				m_calendarEntryNames = new String[m_noOfEntries];
				for (int j = 0; j < m_noOfEntries; j++) {
					m_calendarEntryNames[j] = calendarEntries.get(j);
				}
			}
		    else if (args[i].startsWith("-FA")) {
		    	m_force = true;
		    }
		} 
		// -CH, -LU and -FN are required, and -LU and -FN must be non-empty. Failing this raises
		// the IllegalArgumentException that run maps to RC_INPUT_ERROR and the invalid_input
		// messages.
		if (m_candleHomeDir == null || m_loginUID == null || m_loginUID.length() == 0 || m_fileName == null || m_fileName.length() == 0)
			throw new IllegalArgumentException();
	}
	
	/**
	 * Must run after parseArgs and connectToTEPS, since it reads the parsed options and writes to
	 * the server. Parse failures become AdaptiveException with a message key and return code, and
	 * per-entry CRON failures are counted rather than thrown.
	 */
	private void importCalendarFromXML() throws AdaptiveException, Exception {
		m_logger.entering(CLASSNAME, "importCalendarFromXML");
		
		/* Get the absolute path to the import file (used for displaying messages) */
		File importFile = new File(m_fileName);
		m_absoluteFileName = importFile.getAbsolutePath();
		
		calendarXMLHelper helper = null;
		
		/* Parse the XML document. */
		try {
			helper = new calendarXMLHelper();
			m_logger.log(Level.INFO, "Parsing the Calendar data from the file " + m_absoluteFileName);
			m_doc = helper.parseXMLFile(m_absoluteFileName);
		}
		catch (SAXParseException e) {
			throw new AdaptiveException(
									m_messages,
									"import_bad_xml",
									new Object[] {m_absoluteFileName, 
												m_loggingDir}, RC_INPUT_ERROR, e);
		}
		catch (SAXException e) {
			throw new AdaptiveException(
									m_messages,
									"import_bad_xml",
									new Object[] {m_absoluteFileName, 
												m_loggingDir}, RC_INPUT_ERROR, e);
		}
		catch (FileNotFoundException e) {
			throw new AdaptiveException(
									m_messages,
									"file_not_found_error",
									new Object[] {m_absoluteFileName}, RC_INPUT_ERROR, e);
		}
		catch (IOException e) {
			throw new AdaptiveException(
									m_messages,
									"import_io_error",
									new Object[] {m_absoluteFileName, 
												m_loggingDir}, RC_INPUT_ERROR, e);
		}
		catch (ParserConfigurationException e) {
			throw new AdaptiveException(
									m_messages,
									"unexpected_error",
									new Object[] {m_loggingDir}, RC_UNKNOWN, e);
		}
		/* Get an array of CalendarDefinitions from the XML file */
		CalendarDefinition[] calDefs = helper.getCalendarEntries(m_doc);
		
		m_noOfFileEntries = calDefs.length;
		m_logger.log(Level.INFO, "No of calendar entries available in the file are:" + m_noOfFileEntries);
		// Each requested name adds one slot to exactly one of these arrays, as found or not found.
		m_validEntries = new String[m_noOfFileEntries + 100];
		m_invalidEntries = new String[m_noOfFileEntries + 100];
		/* If calendar entry names specified, import those specified entries */
		if (m_noOfEntries > 0) {
			String readStr = "";
			// Repeats until the answer is Y or N in either case. End of input is taken as N, so a
			// closed console declines the import instead of looping.
			if (!m_force) {
				while (!readStr.equalsIgnoreCase("Y") && !readStr.equalsIgnoreCase("N")) {
					System.out.print(MessageFormat.format(
							m_messages.getString("prompt_import_specified"), 
							new Object[] { m_absoluteFileName }));
					BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
					readStr = stdin.readLine();
					if (readStr == null)
						readStr = "N";
				}
			}
			else {
				m_logger.log(Level.INFO, "User has provided force, importing without prompting the user");
				readStr = "Y";
			}
			// Any answer other than Y leaves everything unimported and sets m_notImported.
			if (readStr.equalsIgnoreCase("Y")) {
				int i, j;
				boolean found;
				m_logger.log(Level.INFO, "Checking whether the calendar entry names specified are vaild");
				for (i = 0; i < m_noOfEntries; i++) {
					found = false;
					// break leaves j on the matching index, which the found branch below relies on
					// for calDefs[j]. If the file repeats a name, only the first match is used.
					for (j = 0; j < m_noOfFileEntries; j++) {
						if (calDefs[j].getName().equals(m_calendarEntryNames[i])) {
							found = true;
							break;
						}
					}
					
					if (found) {
						// The name counts as valid as soon as it is found in the file, before its
						// CRON is checked, so m_noOfValidEntries also includes entries that are
						// later skipped for bad CRON.
						m_validEntries[m_noOfValidEntries++] = m_calendarEntryNames[i];
						/*Checking whether the CRON data is valid or not*/
						m_logger.log(Level.INFO, "Validating CRON " + calDefs[j].getData() + " for entry " + calDefs[j].getName());
						try {
							// On success the stored data becomes the normalised text, for example
							// "0 9 * * Mon-Fri" is saved as "0 9 * * 1-5".
							validateCRON(calDefs[j].getData());
							calDefs[j].setData(tempCronEntry);
						}
						catch (AdaptiveException e) {
							m_logger.log(Level.SEVERE, "The CRON data for calendar entry " + calDefs[j].getName() + " is invalid. "+e.getLocalizedMessage());
							m_invalidCronCnt++;
							continue;
						}
						catch (IllegalArgumentException e) {	
							m_logger.log(Level.SEVERE, "Unexpected error occured while validating CRON for entry " + calDefs[j].getName() + " is invalid. "+e.getLocalizedMessage());
							m_invalidCronCnt++;
							continue;
						}
						m_logger.log(Level.INFO, "Importing calendar definition for entry " + calDefs[j].getName() + " to the server");
						/*Importing if entry is valid*/
						writeDefinitionToTeps(calDefs[j]);
					}
					else {
						m_logger.log(Level.WARNING, "The calendar entry " + m_calendarEntryNames[i] + " is invalid");
						// Requested names absent from the file are collected for the some_invalid
						// or all_invalid message.
						m_invalidEntries[m_noOfInvalidEntries++] = m_calendarEntryNames[i];
					}
				}
			}
			else {
				m_notImported = true;
			}
		}
		else { /* Import all calendar entries from the XML File */
			// In this path m_noOfValidEntries and m_noOfInvalidEntries stay 0, which is what
			// displayImportMessage uses to tell the two modes apart.
			String readStr;
			int i;

			readStr = "";
			if (!m_force) {
				while (!readStr.equalsIgnoreCase("Y") && !readStr.equalsIgnoreCase("N")) {
					System.out.print(MessageFormat.format(
							m_messages.getString("prompt_import_all"), 
							new Object[] { m_absoluteFileName }));
					BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
					readStr = stdin.readLine();
					if (readStr == null)
						readStr = "N";
				}
			}
			else {
				readStr = "Y";
			}
			
			if (readStr.equalsIgnoreCase("Y")) /*for loop to check conditions for every entry and validate it then add*/
			{
				
				// Every file entry is validated and written in file order, so a name repeated in
				// the file is written once per occurrence.
				for (i = 0; i < calDefs.length; i++)
				{
					m_logger.log(Level.INFO, "Validating CRON " + calDefs[i].getData() + " for entry " + calDefs[i].getName());
					try {
						validateCRON(calDefs[i].getData());
						calDefs[i].setData(tempCronEntry);
					}
					catch (AdaptiveException e) {
						m_logger.log(Level.SEVERE, "The CRON data for calendar entry " + calDefs[i].getName() + " is invalid. "+e.getLocalizedMessage());
						m_invalidCronCnt++;
						continue;
					}
					catch (IllegalArgumentException e) {
						m_logger.log(Level.SEVERE, "Unexpected error occured while validating CRON for entry " + calDefs[i].getName() + " is invalid. "+e.getLocalizedMessage());
						m_invalidCronCnt++;
						continue;
					}
					m_logger.log(Level.INFO, "Importing calendar definition for entry " + calDefs[i].getName() + " to the server");
					writeDefinitionToTeps(calDefs[i]);	
				}
			}	
			else {
				m_notImported = true;
			}
		} 
		m_logger.exiting(CLASSNAME, "importCalendarFromXML");
	}
	/**
	 * Returns the name of the server definition with this ID, or an empty string if there is none.
	 * The server list is fetched only once, on the first call of either lookup, into 500 slots
	 * that double whenever they are full.
	 */
	private String checkIdExists(String checkId) throws Exception
	{
		// Returns an empty string when no server entry has this ID. writeDefinitionToTeps tests
		// the length rather than null.
		m_logger.entering(CLASSNAME, "checkIdExists");
		int i;
		String name = "";
		Enumeration<?> ee;
		
		if (!m_entriesLoaded) {
			m_logger.log(Level.INFO, "The available calendar entry list from the server is not loaded yet. Retrieving the list");
			ee = CalendarHelper.getCalendars();
			m_calEntries = new CalendarDefinition[500];
			// m_calCnt is static, so the count is shared by every instance in the JVM and starts
			// again from 0 for each load.
			m_calCnt = 0;
			while (ee.hasMoreElements()) {
				if (m_calCnt == m_calEntries.length)
					m_calEntries = Arrays.copyOf(m_calEntries, m_calCnt * 2);
				m_calEntries[m_calCnt++] = (CalendarDefinition) ee.nextElement();
			}
			m_logger.log(Level.INFO, "The available calendar entry definitions have been successfully retrieved");
			m_entriesLoaded = true;
		}
		m_logger.log(Level.INFO, "Checking whether the ID " + checkId + " already exists");
		/* check if this id exists */ 
		for (i = 0 ; i < m_calCnt; i++)	{
			if (checkId.equals(m_calEntries[i].getId()))
			{
				name = m_calEntries[i].getName(); 
				m_logger.log(Level.WARNING, "The ID " + checkId + " already exist on the server");
				break;				
			}
		} 
		m_logger.exiting(CLASSNAME, "checkIdExists");
		return(name);
	}

	/**
	 * Mirrors checkIdExists, but matches on name and returns the server's ID for it, or an empty
	 * string when there is none. Whichever of the two lookups runs first loads the shared cache.
	 */
	private String checkNameExists(String checkName) throws Exception
	{
		m_logger.entering(CLASSNAME, "checkNameExists");
		int i;
		String id= "";
		Enumeration<?> ee;
		
		if (!m_entriesLoaded) {
			m_logger.log(Level.INFO, "The available calendar entry list from the server is not loaded yet. Retrieving the list");
			ee = CalendarHelper.getCalendars();
			m_calEntries = new CalendarDefinition[500];
			m_calCnt = 0;
			while (ee.hasMoreElements()) {
				if (m_calCnt == m_calEntries.length)
					m_calEntries = Arrays.copyOf(m_calEntries, m_calCnt * 2);
				m_calEntries[m_calCnt++] = (CalendarDefinition) ee.nextElement();
			}
			m_logger.log(Level.INFO, "The available calendar entry definitions have been successfully retrieved");
			m_entriesLoaded = true;
		}
		
		/* check if this name exists */ 
		for (i = 0 ; i < m_calCnt; i++)	{
			// Name matching is exact and case-sensitive, and the first match wins.
			if (checkName.equals(m_calEntries[i].getName())) {
				id = m_calEntries[i].getId(); 
				m_logger.log(Level.WARNING, "The calendar entry name " + checkName + " already exist on the server");
				break;				
			}
		} 
		m_logger.exiting(CLASSNAME, "checkNameExists");
		return id;
	}

	/**
	 * Chooses how to write pdef from the two lookups. If its ID is taken but its name is not, the
	 * entry gets a fresh ID and is written without asking. If its name is taken, it takes over the
	 * server's ID for that name and replaces that entry, after a prompt unless force is on.
	 * Otherwise it is written as is. For example, a file entry with ID X named Holidays, where the
	 * server has X named Weekend and no Holidays, is stored under a new ID.
	 */
	private void writeDefinitionToTeps(CalendarDefinition pdef) throws Exception
	{
		m_logger.entering(CLASSNAME, "writeDefinitionToTeps");
		/* Check for ID exixtance */
		String nameOfExistingId = checkIdExists(pdef.getId());
		
		/* Check for name existance */
		String idOfExistingName = checkNameExists(pdef.getName());

		/* check if the id exists but the name does not */
		if (nameOfExistingId.length() > 0 && idOfExistingName.length() == 0) {
			/* Generate new ID for the calendar name */
			String id = generateNewID(pdef.getName());
			// The ID is fixed at construction, so a new definition is built and the name,
			// description, info, type and data are copied across.
			CalendarDefinition def = new CalendarDefinition(id);
			
			/* Copy all the properties from pdef */
			def.setName(pdef.getName());
			def.setDescription(pdef.getDescription());
			def.setInfo(pdef.getInfo());
			def.setType(pdef.getType());
			def.setData(pdef.getData());
			
			pdef = def;
		}
		
		int replace = 0;
		
		/* if exists, prompt for replace */
		if (idOfExistingName.length() > 0)
		{	
			// Using the server's ID for the existing name makes putCalendar replace that entry
			// instead of adding a second one with the same name.
			CalendarDefinition def = new CalendarDefinition(idOfExistingName);
			def.setName(pdef.getName());
			def.setDescription(pdef.getDescription());
			def.setInfo(pdef.getInfo());
			def.setType(pdef.getType());
			def.setData(pdef.getData());
			
			pdef = def;
			replace = 1;
		}
		String readStr = "";
		/* if calendar name already exists */
		if (replace != 0) {
			m_logger.log(Level.INFO, "Calendar name " + pdef.getName() + " already exists");
			if (!m_force) {
				// Y overwrites, N skips, and A overwrites this entry and every later one. End of
				// input counts as N.
				while (!readStr.equalsIgnoreCase("Y") && !readStr.equalsIgnoreCase("N") && !readStr.equalsIgnoreCase("A")) {
					System.out.print(MessageFormat.format(m_messages.getString("prompt_exists"), new Object[] { pdef.getName() }));
					BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
					readStr = stdin.readLine();
					if (readStr == null) {
						readStr = "N";
					}
				}
			}
			else {
				m_logger.log(Level.INFO, "Calendar name " + pdef.getName() + " already exists and will be overwritten");
				readStr = "Y";
			}
		}
		// The write also happens when there was no name clash (replace 0), in which case readStr
		// is still empty. The last-update user is set to the login ID before every write.
		if (readStr.equalsIgnoreCase("Y") || readStr.equalsIgnoreCase("A") || (replace == 0) || m_force) {	
			pdef.setLastUserUpdate(m_loginUID);	
			CalendarHelper.putCalendar(pdef);
			
			/* Check if All was specified. */
			if (readStr.equalsIgnoreCase("A")) {
				// From here on m_force stays true, so later clashes are overwritten without
				// prompting and the main import prompt is skipped for the rest of this instance's
				// run.
				m_force = true;
			}
		}
		else {
			// Only declined overwrites are counted; new entries are always written.
			m_noOfIgnored++;
		}
		m_logger.exiting(CLASSNAME, "writeDefinitionToTeps");
	}

	/**
	 * Builds a 31-character ID. The trimmed name, with spaces turned into underscores, is padded
	 * or cut to 15 characters, and 16 characters of a random hex UUID are appended. For example
	 * "Night Shift" becomes "Night_Shift____" plus 16 hex digits. When the usable 15-character
	 * prefix contains a non-Latin-1 character, the ID is instead the first 31 characters of a
	 * UUID.
	 */
	private String generateNewID(String name) throws Exception
	{
		m_logger.entering(CLASSNAME, "generateNewID");
		int pos;
		String newId = "";
		String id = "";
		int length = 0;
		String uid = new String(name);
		m_logger.log(Level.INFO, "Generating ID for calendar entry " + name);	
		uid = uid.trim();
		uid = uid.replaceAll(" ", "_");
		id = uid;
		length = id.length();
		// A non-negative result is treated as the position of a non-Latin-1 character, and a
		// negative one as none.
		pos = Latin1DocumentFilter.containsNonLatin1Chars(uid);
		
		/* if the calendar entry name contains non latin characters */
		if (pos >= 0)
		{
			m_logger.log(Level.INFO, "The calendar entry name " + name + " contains non latin characters");
			/* if the name is greater than 15 */
			if (length > 15) {
				uid = uid.substring(0, 15);
				// Only the first 15 characters are checked again, since the prefix is all that
				// would go into the ID.
				pos = Latin1DocumentFilter.containsNonLatin1Chars(uid);
				/* If its contains non latin characters */
				if ( pos >= 0) {
					id = getUUID();
					// getUUID gives 32 hex digits, so dropping the last keeps the length at 31,
					// like the name-based form.
					newId = id.substring(0, id.length() - 1);
				}
				else {
					id = getUUID();
					newId = uid + id.substring(0, 16);
				}
			}
			/* If the length is at most 15 */
			else {
				id = getUUID();
				newId = id.substring(0, id.length() - 1);
			}
		}
		else {
			m_logger.log(Level.INFO, "The calendar entry name " + name + " contains only latin characters");
			/* if the length is less than 15 */
			if (length < 15) {
				// Pads up to 15 with underscores, so a name of length 11 gets 4 and one of exactly
				// 15 gets none.
				String filler = "_______________".substring(length);
				uid = uid.concat(filler);
		   	}
			/* if the length is greater than 15 */
			else if (length > 15) {
				uid = uid.substring(0, 15);
			}
			id = getUUID();
			newId = uid + id.substring(0, 16);
		}
		// A leading underscore, from a name beginning with one, becomes Z. replaceFirst changes
		// only that first underscore.
		if (newId.indexOf("_") == 0){
			newId = newId.replaceFirst("_", "Z");
		}
		m_logger.log(Level.INFO, "The generated ID for calendar enry name " + name + " is " + newId);	
		m_logger.exiting(CLASSNAME, "generateNewID");
		return newId;
	}
		
	/**
	 * A random UUID prints as 36 characters with four hyphens. Removing one hyphen per pass and
	 * upper-casing leaves 32 hex digits.
	 */
	private String getUUID() throws Exception {
		m_logger.entering(CLASSNAME, "getUUID");
		String uuidString = "";
		UUID uid = UUID.randomUUID();
		uuidString = uid.toString() + "";

		while (uuidString.indexOf("-") != -1)
		{
			uuidString = uuidString.substring(0, uuidString.indexOf("-")) + uuidString.substring(uuidString.indexOf("-") + 1,
					uuidString.length());
		}
		String Id = uuidString.toUpperCase();
		m_logger.exiting(CLASSNAME, "getUUID");
		return Id;
	}
	
	/**
	 * Normalises day and month names to numbers, splits the text on single spaces into fields, and
	 * checks each field by position: minutes 0 to 59, hours 0 to 23, day of month 1 to 31, month 1
	 * to 12, and every field from the fifth on 0 to 7. The number of fields is not checked. More
	 * than ten space-separated parts overflow cronValues, and that ArrayIndexOutOfBoundsException
	 * is not caught by the callers. Range failures throw at once, while syntax failures set
	 * isValidCron and throw after the loop.
	 */
	private void validateCRON(String cron) throws AdaptiveException, IllegalArgumentException, Exception
	{		
		m_logger.entering(CLASSNAME, "validateCRON");
		boolean lastPart = false;
		String[] cronValues = new String[10];
		String[] valuesList = new String[256];
		int fieldStart = 0;
		int position = 0;
		String errorMessage = "";
		boolean isValidCron = true;
		int fieldEnd;
	    String rangeStart = "";
		// tempCronEntry is written before any check, so after a failure it holds partly processed
		// text. Callers copy it only on success.
		tempCronEntry = cron;
		Integer start = 0;
		Integer end = 0;
		String rangeEnd;
		int valueLength = 0;
		
		for(int i=0;i<days.length;i++)
		{
			// The whole text is lower-cased only when a name is found, so text with no day or
			// month names keeps its original case.
			if(tempCronEntry.toLowerCase().indexOf(days[i])!= -1)
			{
				String day = i+"";
				tempCronEntry = tempCronEntry.toLowerCase().replaceAll(days[i], day);
			}
		} 
		
		for(int i=0;i<months.length;i++)
		{
			if(tempCronEntry.toLowerCase().indexOf(months[i])!= -1)
			{
				String month = (i+1)+"";
				tempCronEntry = tempCronEntry.toLowerCase().replaceAll(months[i], month);
			}
		} 
		
		/* split the CRON entry into its space separated fields */
		do {
			
	      	fieldEnd = tempCronEntry.indexOf(" ", fieldStart);
	      	if (fieldEnd == -1) {
	      		fieldEnd = tempCronEntry.length(); 
	      		lastPart = true; 
	      	}

	      	cronValues[position++] = tempCronEntry.substring(fieldStart, fieldEnd);
	      	valueLength++;
	      	fieldStart = fieldEnd + 1; 
	    }
	    while (lastPart == false);
		// isValidCron in the condition stops at the first field with a syntax error. That field's
		// break only leaves the inner value loop.
		for (int cronLoop = 0; cronLoop < valueLength && isValidCron == true; cronLoop++)
	    {		
	    	int noOfValues = 0;
			int valueEnd = 0;
			int valueStart = 0;
			int listIndex = 0;
	      	Integer startingRange = 0;
	      	Integer endingRange = 0;
	      	String fieldName = "";
	      	
	      	if (cronLoop == 0)
	    	{
	    		startingRange = 0;
	    		endingRange = 59;
	    		fieldName = "Minutes";
	    	}
	    	else if (cronLoop == 1)
	    	{
	    		startingRange = 0;
	    		endingRange = 23;
	    		fieldName = "Hours";
	    	}
	    	else if (cronLoop == 2)
	    	{
	    		startingRange = 1;
	    		endingRange = 31;
	    		fieldName = "Day of month";
	    	}
	    	else if (cronLoop == 3)
	    	{
	    		startingRange = 1;
	    		endingRange = 12;
	    		fieldName = "Month";
	    	}
	    	else
	    	{
	    		startingRange = 0;
	    		endingRange = 7;
	    		fieldName = "Day of week";
	    	}

	    	/*checking range of values*/	    	
	    	Integer[] numbers = null;
			try {
				numbers = getNumbers(cronValues[cronLoop]);
			} catch (IllegalArgumentException e) {
				errorMessage = "The CRON data " + cron + " is invalid,"
						+ " The value for " + fieldName + " should be "
						+ "greater than " + startingRange + " and lessthan "
						+ endingRange;
				m_logger.log(Level.SEVERE, errorMessage);
				throw new AdaptiveException(errorMessage, new AdaptiveException());
			}
	    	for (int i = 0; i < numbers.length; i++)
	    	{
	    		// Bounds are inclusive, so minute 59 and day of week 7 pass while minute 60 fails.
	    		if (numbers[i] < startingRange || numbers[i] > endingRange)
	    		{
	    			errorMessage = "The CRON data " + cron + " is invalid,"
    						+ " The value for " + fieldName + " should be "
    						+ "greater than " + startingRange + " and lessthan "
    						+ endingRange;
	    			m_logger.log(Level.SEVERE, errorMessage);
	    			throw new AdaptiveException(errorMessage, new AdaptiveException());
	    		}
	    	}
	    	
	    	/* split the field into its comma separated values */
	    	lastPart = false;
	    	// Values are split on commas. valuesList is reused for each field, and noOfValues
	    	// limits reading to this field's values.
	    	do {
				
		      	// valueStart and listIndex are declared inside the field loop, so each field is
		      	// split from its own index 0.
		      	valueEnd = cronValues[cronLoop].indexOf(",", valueStart);
		      	if (valueEnd == -1) {
		      		valueEnd = cronValues[cronLoop].length(); 
		      		lastPart = true; 
		      	}

		      	valuesList[listIndex++] = cronValues[cronLoop].substring(valueStart, valueEnd);
		      	noOfValues++;
		      	valueStart = valueEnd + 1; 
		    }
		    while (lastPart == false);
	    	
	    	for (int valueCount = 0; valueCount < noOfValues; valueCount++)
	    	{
	    		// Each test below sees one comma-separated value. A value with no '-' or '/' gets
	    		// -1 from indexOf, which the comparisons account for.
	    		if (valuesList[valueCount].indexOf("*") != valuesList[valueCount].lastIndexOf("*"))
	    		{
	    			errorMessage = "The cron data is invalid, more than one * " +
	    					"cannot be used in a value";
	    			m_logger.log(Level.SEVERE, errorMessage);
	    			isValidCron = false;
	    			break;
	    		}
	    		else if (valuesList[valueCount].equals("*") && noOfValues > 1)
	    		{
	    			errorMessage = "The cron data is invalid, * " +
	    					"cannot be used with comma seperated values";
	    			m_logger.log(Level.SEVERE, errorMessage);
	    			isValidCron = false;
	    			break;
	    		}
	    		else if (valuesList[valueCount].indexOf("*") > valuesList[valueCount].indexOf("/") &&
	    				valuesList[valueCount].indexOf("/") > -1)
	    		{
	    			errorMessage = "The cron data is invalid, * " +
	    					"cannot be used as denominator in step";
	    			m_logger.log(Level.SEVERE, errorMessage);
	    			isValidCron = false;
	    			break;
	    		}
	    		else if (valuesList[valueCount].indexOf("*") > 0 && valuesList[valueCount].indexOf("-") > 0)
	    		{
	    			errorMessage = "The cron data is invalid, * " +
	    					"cannot be used with range";
	    			m_logger.log(Level.SEVERE, errorMessage);
	    			isValidCron = false;
	    			break;
	    		}
	    		else if (valuesList[valueCount].indexOf("-") > valuesList[valueCount].indexOf("/") &&
	    				valuesList[valueCount].indexOf("/") != -1)
	    		{
	    			errorMessage = "The cron data is invalid, range " +
	    					"cannot be used as denominator for step";
	    			m_logger.log(Level.SEVERE, errorMessage);
	    			isValidCron = false;
	    			break;
	    		}
	    		else if (valuesList[valueCount].indexOf("-") != valuesList[valueCount].lastIndexOf("-") ||
	    				valuesList[valueCount].indexOf("/") != valuesList[valueCount].lastIndexOf("/"))
	    		{
	    			errorMessage = "The cron data is invalid, more than one range " +
	    					"or step cannot be used in a value";
	    			m_logger.log(Level.SEVERE, errorMessage);
	    			isValidCron = false;
	    			break;
	    		}
	    		else if (valuesList[valueCount].indexOf("-") == 0 ||
	    				valuesList[valueCount].indexOf("-") == valuesList[valueCount].length() - 1 ||
	    				valuesList[valueCount].indexOf("/") == 0 ||
	    				valuesList[valueCount].indexOf("/") ==  valuesList[valueCount].length() - 1)
	    		{
	    			errorMessage = "The cron data is invalid, / or - " +
	    					"cannot be used in the starting or end";
	    			m_logger.log(Level.SEVERE, errorMessage);
	    			isValidCron = false;
	    			break;
	    		}
	    		else if (valuesList[valueCount].indexOf("-") - valuesList[valueCount].indexOf("/") == 1 ||
	    				valuesList[valueCount].indexOf("-") - valuesList[valueCount].indexOf("/") == -1)
	    		{
	    			errorMessage = "The cron data is invalid, / and - " +
	    					"cannot be used without any values in-between";
	    			m_logger.log(Level.SEVERE, errorMessage);
	    			isValidCron = false;
	    			break;
	    		}
	    		else
	    		{
	    			if (valuesList[valueCount].indexOf("-") > 0)
	    			{
	    				rangeStart = valuesList[valueCount].substring(0, valuesList[valueCount].indexOf("-"));
	    				if (valuesList[valueCount].indexOf("/") > 0)
	    				{
	    					rangeEnd = valuesList[valueCount].substring(valuesList[valueCount].indexOf("-") + 1,
	    							valuesList[valueCount].indexOf("/"));	
	    				}
	    				else
	    				{
	    					rangeEnd = valuesList[valueCount].substring(valuesList[valueCount].indexOf("-") + 1, 
	    							valuesList[valueCount].length());
	    				}
	    				
	    				// For "1-5/2" this compares 1 with 5. A side that is not a plain integer
	    				// makes parseInt throw NumberFormatException, which callers catch as
	    				// IllegalArgumentException.
	    				start = Integer.parseInt(rangeStart);
	    				end = Integer.parseInt(rangeEnd);
	    				
	    				// Equal or reversed bounds such as "5-5" or "9-3" are rejected.
	    				if (end-start <= 0)
	    				{
	    					errorMessage = "The cron data is invalid," +
    								" starting index must be less than ending index";
	    					m_logger.log(Level.SEVERE, errorMessage);
	    					isValidCron = false;
	    					break;
	    				}
	    			}
	    		}
	    	}
	    }
		if (isValidCron == false)
		{
			m_logger.log(Level.SEVERE, "The CRON data " + cron + " is invalid");
			throw new AdaptiveException(errorMessage, new AdaptiveException());
		}
		m_logger.exiting(CLASSNAME, "validateCRON");
	}
	
	
	/**
	 * Turns the counters into one outcome. Total CRON failure or all requested names missing
	 * throws AdaptiveException for run to report. Otherwise a success, partial or none-imported
	 * message goes to standard output, with a warning on standard error when some CRON was bad.
	 */
	private void displayImportMessage() throws AdaptiveException, Exception {
		m_logger.entering(CLASSNAME, "displayImportMessage");
		// With a file of zero entries both counts are 0, so this exception is raised even though
		// nothing was invalid.
		if(m_invalidCronCnt == m_noOfFileEntries) {
			m_logger.log(Level.SEVERE, " All the calendar entries in the file has invalid CRON data.");
			throw new AdaptiveException(m_messages, 
					"all_cron_invalid",
					new Object[] { m_absoluteFileName}, RC_INPUT_ERROR);
		}
		else if((m_invalidCronCnt == m_noOfValidEntries) && (m_noOfValidEntries > 0)){
			m_logger.log(Level.SEVERE, " All the calendar entries specified has invalid CRON data.");
			throw new AdaptiveException(m_messages, 
					"specified_cron_invalid",
					new Object[] { m_absoluteFileName}, RC_INPUT_ERROR);
		}
		else if (m_invalidCronCnt > 0) {
			m_logger.log(Level.WARNING, "One or more calendar entries in the file contained invalid CRON data");
			String message = MessageFormat.format(m_messages.getString("some_cron_invalid"), m_absoluteFileName, m_loggingDir);
			System.err.println(message);
		}
		
		/* if not all entries were ignored */
		if (m_noOfIgnored != m_noOfFileEntries && !(m_noOfIgnored == m_noOfValidEntries && m_noOfValidEntries > 0)) {
			/* if some calendar entry names specified and all are invalid */
			if (m_noOfInvalidEntries > 0 && m_noOfInvalidEntries == m_noOfEntries) {
				m_logger.log(Level.SEVERE, "All the specified calendar entry names are invalid");
				throw new AdaptiveException(m_messages, 
						"all_invalid",
						new Object[] { m_absoluteFileName}, RC_INPUT_ERROR);
			}
			/* Some calendar entry names specified and some names are invalid */
			else if (m_noOfInvalidEntries > 0 && m_noOfEntries > 0) {
				// Invalid names are joined with ", ". This message replaces the success message
				// even when the valid names were imported.
				String invalidNames = "";
				for (int i = 0; i < m_noOfInvalidEntries; i++) {
					if (i != 0) {
						invalidNames += ", ";
					}
					invalidNames += m_invalidEntries[i];
				}
				String message = MessageFormat.format(m_messages.getString("some_invalid"), invalidNames);
				System.out.println(message); 
			}
			/* Some or all calendar entry names specified */		
			else if (m_noOfEntries > 0) {
				if (m_noOfIgnored == 0) {
					if(m_invalidCronCnt > 0)
					{
						String message = MessageFormat.format(m_messages.getString("import_specified_valid_success"), m_absoluteFileName);
						System.out.println(message);	
					}
					else
					{
						String message = MessageFormat.format(m_messages.getString("import_specified_success"), m_absoluteFileName);
						System.out.println(message);
					}					
				}
				/* Some calendar entries were skipped */
				else {
					m_logger.log(Level.INFO, "Some of the entries were imported, and some entries were skipped by the user");
					String message = MessageFormat.format(m_messages.getString("partial_success"), m_absoluteFileName);
					System.out.println(message);
				}
			}
			/* No calendar entry names were specified */
			else {
				if (m_noOfIgnored == 0) {
					m_logger.log(Level.INFO, "All the calendar entries in the file were imported successfully");
					if(m_invalidCronCnt > 0){
					String message = MessageFormat.format(m_messages.getString("import_valid_success"), m_absoluteFileName);
					System.out.println(message);
					}
					else
					{
						String message = MessageFormat.format(m_messages.getString("import_success"), m_absoluteFileName);
						System.out.println(message);
					}
				}
				else {
					m_logger.log(Level.INFO, "Some of the entries were imported, and some entries were skipped by the user");
					String message = MessageFormat.format(m_messages.getString("partial_success"), m_absoluteFileName);
					System.out.println(message);
				}
			}
		}
		else {
			if (m_noOfIgnored == 0) {
				m_logger.log(Level.WARNING, "None of the calendar entries were imported");
				String message = MessageFormat.format(m_messages.getString("none_imported"), m_absoluteFileName);
				System.out.println(message);
			}
			else {
				m_logger.log(Level.WARNING, "None of the calendar entries were imported, and some of the entries were ignored by the user");
				String invalidNames = "";
				for (int i = 0; i < m_noOfInvalidEntries; i++) {
					if (i != 0) {
						invalidNames += ", ";
					}
					invalidNames += m_invalidEntries[i];
				}
				// The invalid-name list may be empty here. The message still receives it as its
				// second argument.
				String message = MessageFormat.format(m_messages.getString("none_imported_ignored"), m_absoluteFileName, invalidNames);
				System.out.println(message);
			}
		}
		m_logger.exiting(CLASSNAME, "displayImportMessage");
	}
	
	/**
	 * The bundle is loaded first so every handler can format messages, and parseArgs runs before
	 * initLogging, so an invalid-argument failure is reported on standard error only. The handlers
	 * map AdaptiveException to its own return code, IllegalArgumentException to RC_INPUT_ERROR and
	 * anything else to RC_UNKNOWN, and never rethrow.
	 */
	public void run(String[] args) throws Exception {
		try {
			
			/* Initialize Resource Bundle */
			
			m_messages = PropertyResourceBundle.getBundle(RESBUNDLE_IMPORTCALENDAR, Locale.getDefault());
			parseArgs(args);
			initLogging(null);
			connectToTEPS(m_hostName);
			m_logger.log(Level.INFO, "Connected to TEPS. Validating user credentials.");
			importCalendarFromXML();
			// Skipped when the user declined at the first prompt, so that case produces no summary
			// and the return code stays as it was.
			if (m_notImported == false)
				displayImportMessage();
		}
		catch (AdaptiveException e) {			
			m_logger.log(Level.SEVERE, "Exception : " + e);
			Throwable cause = e.getCause();
			if (cause != null) {
				m_logger.log(Level.SEVERE, "Exception caught:", cause);
			}
			m_logger.log(Level.SEVERE, e.getMessage());			
			System.err.println(" " + e.getMessage());
			String s = e.getExplanation();
			if (s != null) {
				System.err.println("\n " + s);
			}
			s = e.getOperatorResponse();
			if (s != null) {
				System.err.println("\n " + s);
			}			
			m_returnCode = e.getReturnCode();
		}
		catch (IllegalArgumentException e) {
			m_returnCode = RC_INPUT_ERROR;
			// Each missing message key just ends the printing, so a partial bundle still prints
			// what it has.
			try {
				String key = "invalid_input";
				String s = m_messages.getString(key);
				System.err.println(s);
				s = m_messages.getString(key + "_EXP");
				System.err.println(s);
				s = m_messages.getString(key + "_OPR");
				System.err.println(s);
			}
			catch (MissingResourceException mre)
			{
			}
			catch (Exception ex)
			{
			}
		}
		catch (Exception e) {
			m_returnCode = RC_UNKNOWN;
			// The logging calls are wrapped so that a failure inside them does not stop the
			// console messages below. Each message key is likewise guarded separately.
			try {
				m_logger.log(Level.SEVERE, "An unexpected error has occured", e);
				m_logger.log(Level.SEVERE, e.getLocalizedMessage());
				m_logger.log(Level.SEVERE, e.getStackTrace().toString());
			}
			catch (Exception ex) {
			}
			try {
				String s = MessageFormat.format(m_messages.getString("unexpected_error"), 
						new Object[] { m_loggingDir } );
				System.err.println(s + "\n");
			}
			catch (MissingResourceException mre) {
			}
			try {
				String s = m_messages.getString("unexpected_error_EXP");
				System.err.println(s + "\n");
			}
			catch (MissingResourceException mre) {
			}
			try {
				String s = m_messages.getString("unexpected_error_OPR");
				System.err.println(s);
			}
			catch (MissingResourceException mre) {
			}
		}
	}

	/**
	 * The process exit status is the code jnimain returns.
	 */
	public static void main(String[] args) {
		System.exit(jnimain(args));
	}

	/**
	 * Returns the exit code instead of exiting, so a caller in the same process receives it, while
	 * main passes it to System.exit. The code is 0 on success, 6 for bad input or a bad file, and
	 * 99 otherwise. m_returnCode is static and starts again from 0 on each call.
	 */
	public static int jnimain(String[] args) {
		try {
			m_returnCode = RC_SUCCESS;
			// A new instance per call gives fresh per-run counters, and m_calEntries and the flags
			// start unset.
			bulkImportCalendar calendarImport = new bulkImportCalendar();
			calendarImport.run(args);
		}
		catch (ExceptionInInitializerError e) {
			try {
				String s = MessageFormat.format(m_messages.getString("unexpected_error"), 
						new Object[] { m_loggingDir } );
				System.err.println(s);
				m_logger.log(Level.SEVERE, "Initialization failed. There may be problem with the Jar files in the system.");
			}
			catch (Exception ex) {
			}
			m_returnCode = RC_UNKNOWN;
		}
		catch (SecurityException e) {
			try {
				String s = MessageFormat.format(m_messages.getString("unexpected_error"), 
						new Object[] { m_loggingDir } );
				System.err.println(s);
				m_logger.log(Level.SEVERE, "Security Exception occured. There may be problem with the Jar files in the system.");
			}
			catch (Exception ex) {
			}
			m_returnCode = RC_UNKNOWN;
		}
		catch (NoClassDefFoundError e) {
			try {
				String s = MessageFormat.format(m_messages.getString("unexpected_error"), 
						new Object[] { m_loggingDir } );
				System.err.println(s);
				m_logger.log(Level.SEVERE, "A required Class was not found. There may be problem with the Jar files in the system.");
			}
			catch (Exception ex) {
			}
			m_returnCode = RC_UNKNOWN;
		}
		catch (NoSuchMethodError e) {
			try {
				String s = MessageFormat.format(m_messages.getString("unexpected_error"), 
						new Object[] { m_loggingDir } );
				System.err.println(s);
				m_logger.log(Level.SEVERE, "A required function was missing. There may be problem with the Jar files in the system.");
			}
			catch (Exception ex) {
			}
			m_returnCode = RC_UNKNOWN;
		}
		catch (Exception e) {
			try {
				String s = MessageFormat.format(m_messages.getString("unexpected_error"), 
						new Object[] { m_loggingDir } );
				System.err.println(s);
				m_logger.log(Level.SEVERE, "An unhandled exception was caught - " + e.getMessage());
			}
			catch (Exception ex) {
			}
			m_returnCode = RC_UNKNOWN;
		}
		return ( m_returnCode);
	}
}
