/*
 * Computes a baseline value for one situation attribute on one managed system from historical
 * data, and returns it as a result property set. run parses the common and the command-specific
 * arguments, connects, checks that the situation and the system allow overrides, and turns the -CO
 * conditions and the -PR predicate into property sets. It then takes one of two paths. When the
 * server supports the BASELINE feature it sends an analytics request and lets the server compute
 * the statistic. Otherwise it runs a transient historical query, pages through its rows and
 * computes the statistic locally with doStatistics. parseArgs must run first, because both paths
 * read the parsed function in m_statFunction, the plus and minus flags and m_statFuncModifierVal.
 * Each path adds one property set per calendar entry that has data, or one default entry, to the
 * array stored under -17047. Null is returned when that array stays empty or when an unexpected
 * error was reported.
 */
package com.ibm.tivoli.itm.adaptive;

import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.CalendarDefinition;
import candle.fw.model.CalendarHelper;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.OperationException;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.util.AffinityHelper;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Relies on inherited state from AdaptiveCommon, such as the logger, the message bundle, the
 * return codes, m_sitNameArg, m_sitName and m_loginUser, which are used throughout without being
 * declared here.
 */
public class Baseline extends AdaptiveCommon {

	private static final long serialVersionUID = 0L;

	/**
	 * Holds the managed system name from -MS after trimming. It is sent as the NODE constraint in
	 * both the analytics request and the warehouse query.
	 */
	protected String m_msn;

	protected String m_xmlFile;

	/**
	 * Static, yet assigned in every constructor call. It is only used as the source class name in
	 * the logger's entering and exiting calls.
	 */
	protected static String CLASSNAME;

	/**
	 * Holds the raw -PR text, which is kept without trimming. run passes it to
	 * parsePredicateIntoPropertySet.
	 */
	private String m_predicate;

	/**
	 * Holds the -SD value after the digit and length checks in validateCandleTimeStamp. When -SD
	 * is absent, the empty default goes unchanged into the timespan expression.
	 */
	private String m_startTime = "";

	private String m_endTime = "";

	/**
	 * Holds the calendar entry names given with -CE. Each name gets its own baseline, and an empty
	 * list means one default baseline computed over every row.
	 */
	private ArrayList m_calEntries;

	/**
	 * Holds the raw "attribute EQ value" strings from -CO. parseConditionsIntoArray turns them
	 * into property sets.
	 */
	private ArrayList m_conditionArgs;

	/**
	 * Defaults to MODE when no -FN option is given. It always holds one of the five constants
	 * below.
	 */
	private int m_statFunction = STATFUNC_MODE;

	/**
	 * Local codes for the -FN choice. runAnalyticsOnTEPS maps each code to a server property key,
	 * and doStatistics branches on them directly.
	 */
	private static final int STATFUNC_PERCENT = 0;

	private static final int STATFUNC_MODE = 1;

	private static final int STATFUNC_AVG = 2;

	private static final int STATFUNC_MIN = 3;

	private static final int STATFUNC_MAX = 4;

	/**
	 * Set when a MIN or MAX function carries a percentage modifier. The later steps test
	 * m_hasPlusVal and m_hasMinusVal rather than this flag.
	 */
	private boolean m_hasPercent = false;

	/**
	 * True only for AVG followed by a sign and a multiplier. The analytics path sends the operator
	 * and the multiplier only when it is set.
	 */
	private boolean m_hasStdDev = false;

	/**
	 * Set from the fourth character of the -FN value. Within one parse at most one of the plus and
	 * minus flags becomes true, and it decides whether the modifier is added or subtracted.
	 */
	private boolean m_hasPlusVal = false;

	private boolean m_hasMinusVal = false;

	/**
	 * Its meaning depends on the function. It is the percentile (1 to 100) for PERCENT, the number
	 * of standard deviations (1 to 6) for AVG, and a percentage (1 to 100) for MIN and MAX. It
	 * stays 0 when no modifier is given.
	 */
	private int m_statFuncModifierVal = 0;

	/**
	 * Sets empty defaults so that parseArgs can reject a missing -SN or -PR by length. m_msn stays
	 * null until -MS is seen, which parseArgs also checks.
	 */
	public Baseline() {
		m_hostName = "localhost";
		m_loginUID = "";
		m_loginPwd = "";
		m_sitName = "";
		m_sitNameArg = "";
		m_predicate = "";
		m_calEntries = new ArrayList();
		m_conditionArgs = new ArrayList();
		CLASSNAME = Baseline.class.getName();
	}

	// Parse the command line arguments
	protected void parseArgs(String argv[]) throws AdaptiveException {

		// Visits every token. Each recognised option consumes its value by advancing argi once
		// more, and unrecognised tokens, such as the common options read by parseCommonArgs, are
		// passed over. The test argv.length < argi + 2 requires a value token after the option.
		// For example, -SN at index 3 of a four-element array gives 4 < 5 and throws.
		for (int argi = 0; argi < argv.length; argi++) {
			if (argv[argi].equals("-SN")) {
				if (argv.length < argi + 2)
					throw new IllegalArgumentException("Invalid situation name argument");
				m_sitNameArg = argv[(argi + 1)];

				// code to trim leading and trailing spaces on
				// situation name argument.
				m_sitNameArg = m_sitNameArg.trim();

				argi++;
			} else if (argv[argi].equals("-CE")) {
				if (argv.length < argi + 2)
					throw new IllegalArgumentException("Invalid calendar entry argument");
				// Hands the value to the inherited parseMultipleParameters together with
				// m_calEntries, the list it fills.
				parseMultipleParameters(argv, argi, m_calEntries);
				argi++;
			} else if (argv[argi].equals("-MS")) {
				if (argv.length < argi + 2)
					throw new IllegalArgumentException("Invalid managed system name argument");
				m_msn = argv[(argi + 1)];
				// code to trim leading and trailing spaces on
				// managed system argument.
				m_msn = m_msn.trim();

				argi++;
			} else if (argv[argi].equals("-PR")) {
				if (argv.length < argi + 2)
					throw new IllegalArgumentException("Invalid arguments for predicate parameter");

				// Unlike the other values, the predicate is stored exactly as typed, without
				// trimming.
				m_predicate = argv[(argi + 1)];
				argi++;
			} else if (argv[argi].equals("-CO")) {
				if (argv.length < argi + 2)
					throw new IllegalArgumentException("Invalid arguments for condition parameter");
				parseMultipleParameters(argv, argi, m_conditionArgs);
				argi++;
			} else if (argv[argi].equals("-XF")) {
				if (argv.length < argi + 2)
					throw new IllegalArgumentException("Invalid xml file argument");
				m_xmlFile = argv[(argi + 1)];
				// code to trim leading and trailing spaces on
				// xml file name argument.
				m_xmlFile = m_xmlFile.trim();

				argi++;
			}

			else if (argv[argi].equals("-SD")) {
				if (argv.length < argi + 2)
					throw new IllegalArgumentException("Invalid start time argument");
				m_startTime = argv[(argi + 1)];
				// code to trim leading and trailing spaces on
				// Start Date argument.
				m_startTime = m_startTime.trim();

				/*
				 * Validate format of timestamp
				 */
				m_startTime = validateCandleTimeStamp(m_startTime);

				argi++;
			} else if (argv[argi].equals("-ED")) {
				if (argv.length < argi + 2)
					throw new IllegalArgumentException("Invalid end time argument");
				m_endTime = argv[(argi + 1)];
				// code to trim leading and trailing spaces on End Date
				// argument.
				m_endTime = m_endTime.trim();

				/*
				 * Validate format of timestamp
				 */
				m_endTime = validateCandleTimeStamp(m_endTime);

				argi++;

			} else if (argv[argi].equals("-FN")) {
				// Unlike the other options, a missing -FN value raises AdaptiveException with
				// RC_INPUT_ERROR rather than IllegalArgumentException.
				if (argv.length < argi + 2) {
					m_logger.severe("Invalid statistical function argument - no argument provided");
					throw new AdaptiveException(m_commonMsgs, "invalid_stat_function", new Object[] { m_loggingDir },
							RC_INPUT_ERROR);
				}

				String tempOper = argv[argi + 1];

				// MODE must match whole, ignoring case. The other functions are matched by prefix
				// so that a modifier can follow them.
				if (tempOper.equalsIgnoreCase("MODE"))
				{
					m_statFunction = STATFUNC_MODE;
				}

				else if (tempOper.toUpperCase().startsWith("PERCENT")) {
					m_statFunction = STATFUNC_PERCENT;
					// Skips the seven letters of PERCENT plus one separator character of any kind.
					// For example, PERCENT_95 yields 95, while PERCENT_ or PERCENT alone leaves an
					// empty value and is rejected.
					String temp = tempOper.substring(Math.min(8, tempOper.length()));
					if (temp.length() == 0) {
						m_logger
								.severe("Invalid statistical function argument - no numerical argument provided for PERCENT operator");
						throw new AdaptiveException(m_commonMsgs, "invalid_stat_function",
								new Object[] { m_loggingDir }, RC_INPUT_ERROR);
					}
					try {
						// The range check's AdaptiveException is not a NumberFormatException, so
						// it leaves this try unchanged. For example, PERCENT_150 parses to 150 and
						// is rejected as out of range, while PERCENT_9x fails to parse.
						m_statFuncModifierVal = Integer.parseInt(temp);
						if (m_statFuncModifierVal < 1 || m_statFuncModifierVal > 100) {
							m_logger
									.severe("Invalid percent value - value for PERCENT function out of range (must be between 1 and 100, inclusive");
							throw new AdaptiveException(m_commonMsgs, "invalid_stat_function",
									new Object[] { m_loggingDir }, RC_INPUT_ERROR);
						}
					} catch (NumberFormatException e) {
						m_logger
								.severe("Invalid percent value - value for PERCENT function must be an integer between 1 and 100, inclusive");
						throw new AdaptiveException(m_commonMsgs, "invalid_stat_function",
								new Object[] { m_loggingDir }, RC_INPUT_ERROR);
					}
				} else if (tempOper.toUpperCase().startsWith("AVG")) {
					// Expected forms are AVG for a plain mean, or AVG followed by a sign and an
					// integer. For example, AVG+2 sets m_hasStdDev and m_hasPlusVal with a
					// modifier of 2.
					m_statFunction = STATFUNC_AVG;
					String temp = "";
					String temp2 = argv[argi + 1];
					// Lengths are measured on the value as typed. A four-character value such as
					// AVG+ has a sign but no number, so it is rejected before the sign is
					// examined.
					if (temp2.length() == 4) {
						m_logger.severe("Invalid standard deviation specification - no value provided");
						throw new AdaptiveException(m_commonMsgs, "invalid_stat_function",
								new Object[] { m_loggingDir }, RC_INPUT_ERROR);
					} else if (temp2.length() == 3) // no plus/minus in function
													// modifier
					{
						m_hasStdDev = false;
					} else {
						m_hasStdDev = true;
						if (temp2.charAt(3) == '+') {
							m_hasPlusVal = true;
						} else if (temp2.charAt(3) == '-') {
							m_hasMinusVal = true;
						} else {
							m_logger
									.severe("Illegal standard deviation operator - 4th character must be '+' or '-'");
							throw new AdaptiveException(m_commonMsgs, "invalid_stat_function",
									new Object[] { m_loggingDir }, RC_INPUT_ERROR);
						}
						// Everything after the sign must be an integer from 1 to 6. For example,
						// AVG-3 yields 3, while AVG+10 parses and then fails the range check.
						temp = temp2.substring(4);
						try {
							m_statFuncModifierVal = Integer.parseInt(temp);
							if (m_statFuncModifierVal < 1 || m_statFuncModifierVal > 6) {
								m_logger
										.severe("Invalid standard deviation argument - value out of range (must be between 1 and 6, inclusive");
								throw new AdaptiveException(m_commonMsgs, "invalid_stat_function", new Object[] { m_loggingDir },
										RC_INPUT_ERROR);
							}
						} catch (NumberFormatException e) {
							m_logger
									.severe("Invalid standard deviation argument - must be an integer value between 1 and 6, inclusive");
							throw new AdaptiveException(m_commonMsgs, "invalid_stat_function",
									new Object[] { m_loggingDir }, RC_INPUT_ERROR);
						}
					}
				} else if (tempOper.toUpperCase().startsWith("MIN") || tempOper.toUpperCase().startsWith("MAX")) {
					// MIN and MAX share one layout, differing only in the function code. For
					// example, MAX+10 means the maximum plus 10 percent, and MIN-5 means the
					// minimum minus 5 percent.
					if (tempOper.toUpperCase().startsWith("MIN"))
						m_statFunction = STATFUNC_MIN;
					else
						m_statFunction = STATFUNC_MAX;
					String temp = "";
					String temp2 = argv[argi + 1];
					if (temp2.length() == 4) {
						m_logger.severe("Illegal MIN/MAX percentage operator - argument is missing");
						throw new AdaptiveException(m_commonMsgs, "invalid_stat_function",
								new Object[] { m_loggingDir }, RC_INPUT_ERROR);
					} else if (temp2.length() == 3) // no plus/minus in function
													// modifier
					{
						m_hasPercent = false;
					} else {
						m_hasPercent = true;
						if (temp2.charAt(3) == '+') {
							m_hasPlusVal = true;
						} else if (temp2.charAt(3) == '-') {
							m_hasMinusVal = true;
						} else {
							m_logger
									.severe("Illegal MIN/MAX percentage operator - 4th character must be '+' or '-'");
							throw new AdaptiveException(m_commonMsgs, "invalid_stat_function",
									new Object[] { m_loggingDir }, RC_INPUT_ERROR);
						}
						temp = temp2.substring(4);
						try {
							m_statFuncModifierVal = Integer.parseInt(temp);
							if (m_statFuncModifierVal < 1 || m_statFuncModifierVal > 100) {
								m_logger
										.severe("Invalid percent value - value for MIN/MAX function out of range (must be between 1 and 100, inclusive");
								throw new AdaptiveException(m_commonMsgs, "invalid_stat_function",
										new Object[] { m_loggingDir }, RC_INPUT_ERROR);
							}
						} catch (NumberFormatException e) {
							m_logger
									.severe("Invalid percent value - value for PERCENT function must be an integer between 1 and 100, inclusive");
							throw new AdaptiveException(m_commonMsgs, "invalid_stat_function",
									new Object[] { m_loggingDir }, RC_INPUT_ERROR);
						}
					}
				} else {
					// Any other value, for example one that begins with none of the known
					// prefixes, is logged verbatim and rejected.
					m_logger.severe("\"" + tempOper + "\" is not a valid statistical function");
					throw new AdaptiveException(m_commonMsgs, "invalid_stat_function", new Object[] { m_loggingDir },
							RC_INPUT_ERROR);
				}
				// Skips the function value token for every accepted -FN form.
				argi++;
			}
		}

		// The required options are checked after the loop, so the options can appear in any order.
		// An -SN value made only of spaces trims to empty and fails here.
		if ((m_sitNameArg == null) || (m_sitNameArg.length() <= 0))
			throw new IllegalArgumentException("-SN (Situation name) is a required argument");

		if ((m_predicate == null) || (m_predicate.length() <= 0)) {
			throw new IllegalArgumentException("-PR (predicate) is a required argument");
		}

		if (m_msn == null)
			throw new IllegalArgumentException("\"-MS\" (managed system name) is a required argument");

		if ((m_predicate == null) || (m_predicate.length() == 0)) {
			throw new IllegalArgumentException("\"-PR\" (managed system name) is a required argument");
		}
	}

	/**
	 * Lets the server compute the baseline. It builds one BASELINE analytics request from the
	 * managed system, the predicate column, the conditions, the calendar IDs, the function and the
	 * time window, then turns each returned value into a result entry. results is the array that
	 * run already stored in result under -17047, so adding to it fills result. Returns result, or
	 * null when nothing was added or an unexpected exception was reported. AdaptiveException
	 * propagates to the caller.
	 */
	protected PropertySet runAnalyticsOnTEPS(PropertySet aPredicate, PropertySet result, Array aConditionsArray,
			Array results) throws AdaptiveException {
		String statFnpropId = "";

		try {

			// attr is kept for validating each returned value against the attribute's definition.
			Attribute attr = Attribute.getAttribute((String) aPredicate.getProperty("-17017"));
			String attrName = (String) aPredicate.getProperty("-17017");

			PBasedRequest analyticsCall = RequestFactory.makeRequest("ANALYTICS", 0, "BASELINE", "");
			PropertySet request = new PropertySet();
			// Managed system name constraints (single-valued)
			request.putProperty("NODE", m_msn); //$NON-NLS-1$
			// multivalue column name
			Array colArr = new Array();
			// The request names a single column. The same value, read back through colArr.at(0),
			// is the key for finding this column in the response.
			colArr.add(aPredicate.getProperty("-16002"));
			request.putProperty("-16003", colArr);

			// Conditions (if defined) - array of PropertySets
			int conditionsCount = aConditionsArray.size();
			if (conditionsCount > 0) {
				// Marks each condition in place with VALUE and EQ. The same array is also stored
				// in result under -17044, so these added properties appear there too.
				for (int i = 0; i < conditionsCount; i++) {
					PropertySet condition = (PropertySet) aConditionsArray.at(i);
					condition.putProperty("-17016", "VALUE");
					condition.putProperty("-17018", "EQ");
				}
				request.putProperty("-17600", aConditionsArray);
			}

			// Calendar entries (if defined) - array of strings (cal IDs)
			Array calIDs = new Array();
			int calCount = m_calEntries.size();
			if (calCount > 0) {
				// Converts calendar names to IDs. The -17048 property is always sent, and it is an
				// empty array when no -CE entries were given.
				for (int i = 0; i < calCount; i++) {
					String calendarId = CalendarHelper.getCalendarIdForName((String) m_calEntries.get(i));
					calIDs.add(calendarId);
				}
			}
			request.putProperty("-17048", calIDs);

			Array formula = new Array();
			PropertySet aStatFunction = new PropertySet();
			// Maps the function to a property key. That key names the function in the request
			// under -17016 and is also the key read back from each response entry. For example,
			// AVG+2 sends -17603 with the operator "+" and the value 2.
			switch (m_statFunction) {
			case STATFUNC_PERCENT:
				statFnpropId = "-17605";
				aStatFunction.putProperty("-17019", m_statFuncModifierVal);
				break;
			case STATFUNC_MODE:
				statFnpropId = "-17604";
				break;
			case STATFUNC_AVG:
				statFnpropId = "-17603";
				// A plain AVG, or one without a sign, sends no operator or value, so the server
				// returns the mean itself.
				if (m_hasStdDev && (m_hasPlusVal || m_hasMinusVal)) {
					aStatFunction.putProperty("-17018", m_hasPlusVal ? "+"
							: "-");

					aStatFunction.putProperty("-17019",
							m_statFuncModifierVal);
				}
				break;
			case STATFUNC_MAX:
				statFnpropId = "-17602";
				aStatFunction.putProperty("-17016", statFnpropId);
				if (m_hasPlusVal || m_hasMinusVal) {
					aStatFunction.putProperty("-17018", m_hasPlusVal ? "+"
							: "-");

					aStatFunction.putProperty("-17019",
							m_statFuncModifierVal);
				}
				break;
			case STATFUNC_MIN:
				statFnpropId = "-17601";
				if (m_hasPlusVal || m_hasMinusVal) {
					aStatFunction.putProperty("-17018", m_hasPlusVal ? "+"
							: "-");

					aStatFunction.putProperty("-17019",
							m_statFuncModifierVal);
				}
				break;
			}
			// Set after the switch so that every function, MODE included, carries its key.
			aStatFunction.putProperty("-17016", statFnpropId);
			formula.add(aStatFunction);
			request.putProperty("-17508A", formula);
			// Adds the -SD and -ED window as a TIMESPAN expression under -17007. See
			// addHistoricalFormulaConstraint.
			addHistoricalFormulaConstraint(request, m_startTime, m_endTime);

			System.out.println(m_commonMsgs.getString("querying_historical_data"));

			analyticsCall.putProperty("-2006", request);
			analyticsCall.execute();
			// The response is keyed first by column, then by calendar ID, or by "<no calendar>"
			// when no entries were sent.
			PropertySet analyticsResults = (PropertySet) analyticsCall.getResult();
			PropertySet aBaselineResult = (PropertySet) analyticsResults.getProperty((String) colArr.at(0));
			// A response without the column means no baseline can be produced, and the error names
			// the attribute.
			if (aBaselineResult == null) {
				throw new AdaptiveException(m_commonMsgs, "no_baseline_results",
						new Object[] { attr.getProperty(attrName) }, RC_INPUT_ERROR);
			}
			// Looks up each calendar entry by its ID again. A missing entry only produces a
			// warning and a notice, so only entries with data add to results.
			if (calCount > 0) {
				for (int i = 0; i < calCount; i++) {
					String calName = (String) m_calEntries.get(i);
					String calendarId = CalendarHelper.getCalendarIdForName(calName);
					PropertySet aResult = (PropertySet) aBaselineResult.getProperty(calendarId);
					if (aResult == null) {
						m_logger.warning("The server did not return results for calendar entry " + '"' + calName
								+ '"' + ", indicating no data exists in the warehouse for the calendar entry's defined time period.");
						System.out.println(MessageFormat.format(m_commonMsgs.getString("no_data_for_calentry"), calName));
					} else{
						String aBaselineValue = (String) aResult.getProperty(statFnpropId);
						// The -17607 count is only shown to the user.
						Integer count = (Integer) aResult.getProperty("-17607");
						PropertySet aRes = createBaselineResultPropertySet(aBaselineValue, calName, aPredicate);
						results.add(aRes);
						System.out.println(MessageFormat.format(m_commonMsgs.getString("calculating_baseline"), calName,
								count));
					    /*
						 * validate the returned value
						 */
						String errBaselineValue = (String) aRes.getProperty("-17019");
						// A value the attribute definition rejects is reported on stderr and in
						// the log, but it stays in results.
						try {
							attr.validate(errBaselineValue);
						} catch (InvalidObjException status) {
							String errString = MessageFormat.format(m_commonMsgs.getString("baseline_out_of_range"),
									errBaselineValue, attrName);
							m_logger.severe(errString);
							System.err.println(errString);
						}
					}
				}
			} else {
				// With no calendar entries, the single default entry is read under the "<no
				// calendar>" key.
				PropertySet aResult = (PropertySet) aBaselineResult.getProperty("<no calendar>");
				String aBaselineValue = (String) aResult.getProperty(statFnpropId);
				Integer count = (Integer) aResult.getProperty("-17607");
				PropertySet aRes = createBaselineResultPropertySet(aBaselineValue, null, aPredicate);
				results.add(aRes);
				System.out.println(MessageFormat.format(m_commonMsgs.getString("calculating_default_baseline"), count));
			    /*
				 * validate the returned value
				 */
				String errBaselineValue = (String) aRes.getProperty("-17019");
				try {
					attr.validate(errBaselineValue);
				} catch (InvalidObjException status) {
					String errString = MessageFormat.format(m_commonMsgs.getString("baseline_out_of_range"),
							errBaselineValue, attrName);
					m_logger.severe(errString);
					System.err.println(errString);
				}
			}
		} catch (AdaptiveException ex1) {
			throw ex1;
		} catch (Exception ex) {
			// Any other exception is logged and converted into m_returnCode through
			// displayAdaptiveExceptionMsg. result is set to null so the caller sees no baseline.
			m_logger.log(Level.SEVERE, "An unexpected error has occured, throwable caught in run() method", ex);
			m_returnCode = displayAdaptiveExceptionMsg(new AdaptiveException(m_commonMsgs, "unexpected_error", new Object[] { m_loggingDir },
					RC_UNKNOWN, ex));
			result = null;
		}
		// Reached on the normal path and on the handled-error path. A rethrown AdaptiveException
		// skips it.
		terminateKCJRAS1Logging();

		// An empty result array, for example when every calendar entry lacked data, is turned into
		// a null return.
		if (result != null) {
			Array aOverrideResult = (Array) result.getProperty("-17047");
			if (aOverrideResult.size() == 0)
				result = null;
		}
		return result;
	}

	/**
	 * Drives the whole command in a fixed order: common arguments before the specific ones, then
	 * connecting, the view-permission check, setting the current user, the situation lookup, and
	 * the overridability, distribution and calendar checks. Only then is anything computed.
	 * AdaptiveException from any step propagates, and other exceptions yield null with
	 * m_returnCode set.
	 */
	protected PropertySet run(String[] args) throws AdaptiveException {
		m_loginUser = null; // initialize handle to logged-in user

		// Starts empty and is later filled with the results array under -17047 and the conditions
		// under -17044.
		PropertySet result = new PropertySet();

		try {

			// parse common command line args first
			parseCommonArgs(args);
			// parse args specific to this command
			parseArgs(args);
			// create connection and login to TEP
			initializeAndConnect();

			assertSitViewPermissions();

			UserManager.setCurrentUser(m_loginUser); // set global user
			PBasedModel situationObject = getSituationObject(m_sitNameArg);
			// The short name in m_sitName drives the attribute and condition lookups below.
			// m_sitNameArg is still used for messages and for the distribution check.
			m_sitName = getSituationShortName(m_sitNameArg);

			// Loads the application affinity dictionaries before the situation is tested for
			// overrides.
			Affinity.loadApplicationMap(AffinityHelper.createAffinityDataDict(), AffinityHelper
					.createAffinitySymbolDict(), AffinityHelper.createAffinityMapDict());

			// Check that the situation is overrideable.
			if (!SituationOverrideHelper.isSituationOverridable(situationObject)) {
				throw new AdaptiveException(m_commonMsgs, "sit_not_overrideable", new Object[] { m_sitNameArg },
						RC_INPUT_ERROR);
			}

			// Check that the managed system is overrideable.
			if (!isOverrideableNode(m_msn))
				throw new AdaptiveException(m_commonMsgs, "node_not_overrideable", new Object[] { m_msn },
						RC_INVALID_OBJECT);

			// Check that the situation is distributed to the target system
			assertSitIsDistributedToSystem(m_msn, m_sitNameArg, situationObject);

			// Verify we have valid calendar entries
			validateCalendarEntries(m_calEntries);

			// Stored before any computation, so both paths fill result through this shared array
			// reference.
			Array aResultsArray = new Array();
			result.putProperty("-17047", aResultsArray);

			/*
			 * Create Array of PropertySets from an Array of "attribute=value"
			 * constraint strings passed in the -CO argument.
			 */
			Array aConditionsArray = parseConditionsIntoArray(m_conditionArgs);
			// Because the same array is handed to the analytics path, any properties that path
			// adds to a condition also show up here.
			result.putProperty("-17044", aConditionsArray);

			/*
			 * Extract information from the SAQ (Situation Attribute Query)
			 * object and put in a PropertySet
			 */
			PropertySet aPredicate = parsePredicateIntoPropertySet(m_predicate, m_sitName, situationObject);

			// The feature check selects between the server-side path and the local path. Both
			// receive the same result and results array, and run checks their return value again
			// below.
			if (CNPGlobalAppContext.isFeatureSupported("BASELINE")) {
				result = runAnalyticsOnTEPS(aPredicate, result, aConditionsArray, aResultsArray);
			} else {
				result = runBaselineLocally(aPredicate, result, aConditionsArray, aResultsArray);
			}

		} catch (AdaptiveException ex1) {
			// re-throws an AdaptiveException caught in a method called by
			// run():
			// e.g.parseCommonArgs parseArgs(args) initializeAndConnect()
			throw ex1;
		} catch (Exception ex) {
			m_logger.log(Level.SEVERE, "An unexpected error has occured, throwable caught in run() method", ex);
			m_returnCode = displayAdaptiveExceptionMsg(new AdaptiveException(m_commonMsgs, "unexpected_error", new Object[] { m_loggingDir },
					RC_UNKNOWN, ex));
			result = null;
		}
		terminateKCJRAS1Logging();

		// Callers get null rather than a result whose baseline array is empty.
		if (result != null) {
			Array aOverrideResult = (Array) result.getProperty("-17047");
			if (aOverrideResult.size() == 0)
				result = null;
		}
		return result;
	}

	/**
	 * Turns each "attribute EQ value" string into a property set holding the table under -16003,
	 * the attribute under -17017 and the value under -17019. The attribute must belong to the
	 * situation. A string without " EQ " after at least one character throws invalid_condition,
	 * and an attribute that matches nothing throws invalid_condition_attr.
	 */
	private Array parseConditionsIntoArray(ArrayList conditionArgs) throws AdaptiveException {
		m_logger.entering(CLASSNAME, "parseConditionsIntoArray", conditionArgs);
		String attrname = null, tblname = null, dispname = null;

		Array conditionsArray = new Array();
		ArrayList attrArray = null;
		ArrayList tblArray = null;
		ArrayList dispArray = null;

		String value = null;
		String argument = null;

		int args = conditionArgs.size();

		for (int argi = 0; argi < args; argi++) {

			argument = (String) conditionArgs.get(argi);
			attrArray = new ArrayList();
			tblArray = new ArrayList();
			dispArray = new ArrayList();
			String attr = null;
			// The separator is case-sensitive and needs a space on each side. For example, "NAME
			// EQ 10" gives the attribute "NAME" and the value "10", and everything after the
			// separator, spaces included, becomes the value.
			int indexEQ = argument.indexOf(" EQ ");
			if (indexEQ > 0) {
				attr = argument.substring(0, indexEQ);
				value = argument.substring(indexEQ + 4);
				/*
				 * Do command line validation of the condition attribute here.
				 * Validate that the condition attribute is defined for the
				 * situation
				 */

				boolean valid = false;
				// Fills the three lists afresh for each condition. They are parallel, so one index
				// gives the attribute name, the display name and the table name of the same
				// attribute.
				getConditionAttributes(m_sitName, attrArray, dispArray, tblArray);

				if ((attrArray != null) && (attrArray.size() > 0)) {
					// Matching ignores case and accepts the attribute name, the display name or
					// the table name. The first match ends the loop, leaving attrname and tblname
					// set from that index.
					for (int j = 0; j < attrArray.size(); j++) {
						attrname = (String) attrArray.get(j);
						dispname = (String) dispArray.get(j);
						tblname = (String) tblArray.get(j);
						/*
						 * Check if user passed in attribute name as:
						 * tablename.attribname or displayname
						 */
						if (attr.equalsIgnoreCase(attrname)) {
							valid = true;
						} else if (attr.equalsIgnoreCase(dispname)) {
							valid = true;
						} else if (attr.equalsIgnoreCase(tblname)) {
							valid = true;
						}

						if (valid) {
							// Attribute name is valid

							// Break out of for loop
							break;
						}
					}
				}

				if (!valid) {
					throw new AdaptiveException(m_commonMsgs, "invalid_condition_attr", new Object[] { attr, m_sitName },
							RC_INPUT_ERROR);

				}

				// Stores the canonical attribute name from the list, not the text that was typed.
				PropertySet aCondition = new PropertySet();
				aCondition.putProperty("-16003", tblname);
				aCondition.putProperty("-17017", attrname);
				aCondition.putProperty("-17019", value);
				conditionsArray.add(aCondition);

			} else {
				throw new AdaptiveException(m_commonMsgs, "invalid_condition", new Object[] { argument, m_loggingDir },
						RC_INPUT_ERROR);
			}
		}
		m_logger.exiting(CLASSNAME, "parseConditionsIntoArray");
		return conditionsArray;
	}

	/**
	 * Packages a value computed by the server, stored exactly as returned with no unscaling. The
	 * calendar entry is added only when it is non-empty, and the -16003, -17017 and -17018
	 * properties of the predicate are copied across.
	 */
	private PropertySet createBaselineResultPropertySet(String aBaselineValue, String calendarEntry,
			PropertySet aPredicate) {
		m_logger.entering(CLASSNAME, "createBaselineResultPropertySet", new Object[] { calendarEntry, aPredicate });
		PropertySet dataSet = new PropertySet();
		if ((calendarEntry != null) && (calendarEntry.length() > 0))
			dataSet.putProperty("-17048", calendarEntry);
		dataSet.putProperty("-17019", aBaselineValue);

		dataSet.putProperty("-16003", aPredicate.getProperty("-16003"));
		dataSet.putProperty("-17017", aPredicate.getProperty("-17017"));
		dataSet.putProperty("-17018", aPredicate.getProperty("-17018"));
		m_logger.exiting(CLASSNAME, "createBaselineResultPropertySet");
		return dataSet;
	}

	/**
	 * Computes the statistic with doStatistics and unscales it where the data type requires. It
	 * then packages the result with the same keys as createBaselineResultPropertySet, adding the
	 * calendar entry only when it is non-empty.
	 */
	private PropertySet runStatisticalAnalysis(ArrayList aStatArray, Attribute attr, String calendarEntry,
			PropertySet aPredicate) throws AdaptiveException {
		m_logger.entering(CLASSNAME, "runStatisticalAnalysis", new Object[] { calendarEntry, aPredicate });

		PropertySet dataSet = new PropertySet();

		/*
		 * Got the list of objects to do statistical analysis on. Do as
		 * specified by the user
		 */

		String aBaselineValue = doStatistics(aStatArray).toString();

		if ((calendarEntry != null) && (calendarEntry.length() > 0))
			dataSet.putProperty("-17048", calendarEntry);
		/*
		 * unscale before adding results to result set
		 */

		Number datatypeL = (Number) attr.getProperty("-16005");
		// Data types 4 and 8 are stored as computed. Every other type goes through attr.unscale
		// before being stored.
		int iDataType = datatypeL.intValue();
		if ((iDataType != 4) && (iDataType != 8)) {
			aBaselineValue = attr.unscale(aBaselineValue);
		}
		dataSet.putProperty("-17019", aBaselineValue);

		dataSet.putProperty("-16003", aPredicate.getProperty("-16003"));
		dataSet.putProperty("-17017", aPredicate.getProperty("-17017"));
		dataSet.putProperty("-17018", aPredicate.getProperty("-17018"));
		m_logger.exiting(CLASSNAME, "runStatisticalAnalysis");
		return dataSet;
	}

	/**
	 * Looks for an exact, case-sensitive match among the attribute names first, and only then
	 * among the display names. A display-name match returns the attribute name at the same index,
	 * so a match at display index 2 returns attribNames.get(2). When neither list matches,
	 * invalid_predicate_attribute is thrown.
	 */
	protected String validateAndConvertAttributeName(String attr, ArrayList attribNames, ArrayList displayNames)
			throws AdaptiveException {
		m_logger.entering(CLASSNAME, "validateAndConvertAttributeName", attr);
		String returnString = "";
		boolean valid = false;
		int i;
		for (i = 0; (i < attribNames.size()) && (!valid); i++) {
			String temp = (String) attribNames.get(i);
			if (temp.equals(attr)) {
				valid = true;
				returnString = temp;
				break;
			}
		}
		for (i = 0; (i < displayNames.size()) && (!valid); i++) {
			String temp = (String) displayNames.get(i);
			if (temp.equals(attr)) {
				valid = true;
				returnString = (String) attribNames.get(i);
				break;
			}
		}
		if (!valid) {
			/*
			 * Invalid predicate attribute specified
			 */
			throw new AdaptiveException(m_commonMsgs, "invalid_predicate_attribute", new Object[] { attr, m_sitName },
					RC_INPUT_ERROR);
		}
		m_logger.exiting(CLASSNAME, "validateAndConvertAttributeName", returnString);
		return returnString;
	}

	/**
	 * Registers QueryModelMgr as the default exemplar, then fetches the BASELINE_TEMPLATE report
	 * model, which createQueryForAttribute edits into the per-attribute query.
	 */
	private PBasedModel getTemplateQuery() throws Exception {

		/**
		 * Register a QueryModelMgr.
		 */
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());

		/**
		 * Create a REPORT request for the BASELINE_TEMPLATE instance.
		 */

		PBasedRequest odOperation = RequestFactory.makeRequest("REPORT", 0, "-1039", "BASELINE_TEMPLATE");

		odOperation.execute();
		return (PBasedModel) odOperation.getResult();
	}

	/**
	 * Stores the query under its -1020 ID as the logged-in user, using action code 10.
	 * runBaselineLocally calls it before querying and calls deleteHistoricalQuery afterwards.
	 */
	private void saveHistoricalQuery(PBasedModel queryObject) throws Exception {
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 10, "-1039", queryObject.getProperty("-1020"));
		request.setObject(queryObject);
		request.setUser(m_loginUser);
		request.execute();
	}

	/**
	 * Same shape as saveHistoricalQuery but with action code 2. It removes the stored query with
	 * that ID.
	 */
	private void deleteHistoricalQuery(PBasedModel queryObject) throws Exception {
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 2, "-1039", queryObject.getProperty("-1020"));
		request.setObject(queryObject);
		request.setUser(m_loginUser);
		request.execute();
	}

	/**
	 * Builds a TIMESPAN predicate from the start and end strings followed by six zeros, and stores
	 * it under -17007. For example, with both strings empty the expression is ",,0,0,0,0,0,0".
	 */
	private void addHistoricalFormulaConstraint(PropertySet request, String startDateS, String endDateS)
			throws Exception {
		m_logger.entering(CLASSNAME, "queryHistoricalDataFromWarehouse");

		/*
		 * This timepsan is hardcoded to "Any" time
		 */
		int timespanType = 0;
		int durationDays = 0;
		int durationHours = 0;
		int durationMinutes = 0;
		// Because startDateS is a String, every later char and int is appended as text rather than
		// added numerically.
		String timeSpanExpr = startDateS + ',' + endDateS + ',' + timespanType + ',' + durationDays + ','
				+ durationHours + ',' + durationMinutes + "," + durationMinutes + ',' + durationDays;

		ExpressionDefinition tsExDef = new ExpressionDefinition("TimeSpan Constraint");
		ExpressionList expE = new ExpressionList();
		ExpressionPredicate eP = new ExpressionPredicate("TIMESPAN", RequestHelper.getDefaultColumnAttribute(), "EQ",
				timeSpanExpr, "AND");
		expE.addPredicate(eP);
		tsExDef.addExpression(expE, "AND");
		request.putProperty("-17007", ExpressionHelper.createExpressionSet(tsExDef, false,
				true));
		m_logger.exiting(CLASSNAME, "queryHistoricalDataFromWarehouse");
	}

	/**
	 * Runs the saved query identified by queryObjId, filtered by node and time window, and gathers
	 * every row of every page into one list. colname is used only in the no-results message. A
	 * RequestException with code -109 becomes no_baseline_results, and any other failure becomes
	 * unexpected_error with RC_SERVER_EXCEPTION.
	 */
	private ArrayList queryHistoricalDataFromWarehouse(String queryObjId, String colname, String nodename,
			String startDateS, String endDateS) throws Exception {
		m_logger.entering(CLASSNAME, "queryHistoricalDataFromWarehouse", new Object[] { queryObjId, nodename, colname,
				startDateS, endDateS });
		ArrayList overrideResults = new ArrayList();

		PBasedRequest queryPageInitRequest = null;
		PBasedTable currPage = null;

		try {

			PropertySet request = new PropertySet();

			request.putProperty("NODE", nodename);

			/*
			 * This timepsan is hardcoded to "Any" time
			 */
			int timespanType = 0;
			int durationDays = 0;
			int durationHours = 0;
			int durationMinutes = 0;
			String timeSpanExpr = startDateS + ',' + endDateS + ',' + timespanType + ',' + durationDays + ','
					+ durationHours + ',' + durationMinutes + "," + durationMinutes + ',' + durationDays;

			ExpressionDefinition tsExDef = new ExpressionDefinition("TimeSpan Constraint");
			ExpressionList expE = new ExpressionList();
			ExpressionPredicate eP = new ExpressionPredicate("TIMESPAN", RequestHelper.getDefaultColumnAttribute(),
					"EQ", timeSpanExpr, "AND");
			expE.addPredicate(eP);
			tsExDef.addExpression(expE, "AND");
			request.putProperty("-17007", ExpressionHelper.createExpressionSet(tsExDef, false,
					true));
			// Used as both the pull size and the page size, so the server delivers rows 1000 at a
			// time.
			final int pageSize = 1000;

			/**
			 * Get result
			 */
			int currPageNo = 1;

			// The first page comes back as the result of the initial request itself.
			queryPageInitRequest = invokeQueryPageInit(queryObjId, request, pageSize);

			currPage = (PBasedTable) queryPageInitRequest.getResult();

			// Stops on a null or empty page. Each page is copied row by row and then cleared
			// before the next page is requested.
			while (currPage != null && currPage.size() > 0) {
				int currPageRowCount = currPage.size();
				for (int j = 0; j < currPageRowCount; ++j) {
					overrideResults.add(currPage.at(j));
				}
				currPage.clear();
				// Pages are numbered from 1. Page 1 came from the initial request, so the loop
				// asks for pages 2, 3 and so on.
				currPageNo++;
				// Query for the next page
				currPage = invokeQueryPage(queryPageInitRequest, currPageNo);
			}

		} catch (RequestException ex) {
			m_logger.log(Level.SEVERE, "RequestException caught, error code =" + ex.getErrorCode(), ex);
			if (ex.getErrorCode() == -109) {
				throw new AdaptiveException(m_commonMsgs, "no_baseline_results", new Object[] { colname },
						RC_INPUT_ERROR);
			}
			throw new AdaptiveException(m_commonMsgs, "unexpected_error", new Object[] { m_loggingDir },
					RC_SERVER_EXCEPTION, ex);

		} catch (Exception ex2) {
			/*
			 * Error executing query
			 */
			m_logger.log(Level.SEVERE, "exception caught performing historical query: " + ex2.getMessage(), ex2);
			throw new AdaptiveException(m_commonMsgs, "unexpected_error", new Object[] { m_loggingDir },
					RC_SERVER_EXCEPTION, ex2);
		} finally {
			// Runs on success and on failure, releasing the last page and the paging request.
			if (currPage != null)
				currPage.clear();
			if (queryPageInitRequest != null)
				queryPageInitRequest.cleanup();
		}
		m_logger.exiting(CLASSNAME, "queryHistoricalDataFromWarehouse");
		return overrideResults;
	}

	/**
	 * Execute a query using paging
	 * 
	 * @param objId
	 *            report or query ID
	 * @param filter
	 *            optional filter on query
	 * @param pageSize
	 *            number of rows per page
	 * @return PBasedRequest object
	 */
	private static PBasedRequest invokeQueryPageInit(String objId, PropertySet filter, int pageSize)
			throws OperationException {

		// RequestNotSupportedException turns the return value into null. Any other
		// OperationException propagates to the caller.
		PBasedRequest queryPageInitRequest = null;
		try {
			queryPageInitRequest = RequestFactory.makeRequest("REPORT", 0,
					"REPORT", objId);

			// add optional page size parameter
			queryPageInitRequest.setPullSize(pageSize);
			queryPageInitRequest.setPageSize(pageSize);

			// add filters if specified
			if (filter != null)
				queryPageInitRequest.addConstraints(filter);

			queryPageInitRequest.execute();
		} catch (RequestNotSupportedException ex) {
			queryPageInitRequest = null;
		}
		return queryPageInitRequest;
	}

	/**
	 * Get the next page in a paging query.
	 * 
	 * @param queryObj
	 *            query object
	 * @param pageNo
	 *            next page to access
	 * @return page
	 */
	private static PBasedTable invokeQueryPage(PBasedRequest queryObj, int pageNo) throws OperationException {
		// Moves the cursor of the same request and runs it again, so each page reuses the query
		// set up by invokeQueryPageInit. An unsupported request yields null, which ends the
		// caller's loop.
		PBasedTable pageTable = null;
		try {
			queryObj.setCursorToPage(pageNo);
			queryObj.execute();
			pageTable = (PBasedTable) queryObj.getResult();
		} catch (RequestNotSupportedException ex) {
			pageTable = null;
		}
		return pageTable;
	}

	/**
	 * Turns the template from getTemplateQuery into a query for one attribute. It resolves the
	 * attribute's schema, table and column, selects TABLE.COLUMN from SCHEMA.TABLE, points the
	 * first formula element at TABLE.ORIGINNODE and appends one EQ element per condition. If the
	 * template comes back null, it is returned unedited.
	 */
	private PBasedModel createQueryForAttribute(String predicateAttr, Array aConditionsArray) throws Exception {
		m_logger.entering(CLASSNAME, "createQueryForAttribute", new Object[] { predicateAttr, aConditionsArray });
		String schema, tablename, columnname;
		Attribute attr = null;

		PBasedModel oQueryModel = getTemplateQuery();

		ArrayList attribNames = new ArrayList();
		ArrayList displayNames = new ArrayList();
		getSituationAttributes(m_sitName, attribNames, displayNames, null);

		String attrName = validateAndConvertAttributeName(predicateAttr, attribNames, displayNames);
		try {
			attr = Attribute.getAttribute(attrName);
		} catch (Exception ex) {
			// A lookup failure is only logged, so attr stays null.
			m_logger.log(Level.SEVERE, "Attribute service threw exception getting attribute " + predicateAttr
					+ " for situation " + m_sitName, ex);
		}

		if (predicateAttr == null) {
			/*
			 * Invalid predicate attribute specified
			 */
			throw new AdaptiveException(m_commonMsgs, "invalid_predicate_attribute", new Object[] { predicateAttr,
					m_sitName }, RC_INPUT_ERROR);
		}
		schema = (String) attr.getProperty("-16030");
		tablename = (String) attr.getProperty("-16002");
		columnname = (String) attr.getProperty("-16003");
		m_logger.info("attribute: " + predicateAttr + " table name: " + tablename + " column name:"
				+ columnname);

		Array selectArray = new Array();
		selectArray.add(tablename + "." + columnname);
		if (oQueryModel != null) {
			oQueryModel.putProperty("-1022", "Historical data query (transient)");
			oQueryModel.putProperty("-1023", "");
			// The ID joins both UUID halves as decimal text. For example, halves of -123 and 456
			// give "-123456". Saving, querying and deleting all refer to the query by this ID.
			UUID uuid = UUID.randomUUID();
			oQueryModel.putProperty("-1020", Long.toString(uuid.getMostSignificantBits())
					+ Long.toString(uuid.getLeastSignificantBits()));
			oQueryModel.putProperty("-1028", schema);
			oQueryModel.putProperty("-16002", tablename);

			PropertySet oQueryDefinition = (PropertySet) oQueryModel.getProperty("-1039");
			oQueryDefinition.putProperty("-16003", selectArray);
			Array tableArray = new Array();
			tableArray.add(schema + "." + tablename);
			oQueryDefinition.putProperty("-16002", tableArray);

			Array formula = (Array) oQueryDefinition.getProperty("-17007");

			// Expects the template's formula to start with the node element, whose attribute is
			// set here to the ORIGINNODE column of the chosen table.
			PropertySet nodeElement = (PropertySet) formula.at(0);
			nodeElement.putProperty("-17017", (tablename + "." + "ORIGINNODE"));
			// Appends each condition using the canonical attribute name and value set by
			// parseConditionsIntoArray.
			if ((aConditionsArray != null) && (aConditionsArray.size() > 0)) {
				for (int j = 0; j < aConditionsArray.size(); j++) {
					PropertySet aCond = (PropertySet) aConditionsArray.at(j);
					if (aCond != null) {
						formula = addConditionToFormula(formula, (String) aCond.getProperty("-17017"), (String) aCond
								.getProperty("-17019"));
					}
				}

			}
			oQueryDefinition.putProperty("-17007", formula);
			oQueryModel.putProperty("-1039", oQueryDefinition);
		}
		m_logger.exiting(CLASSNAME, "createQueryForAttribute");
		return oQueryModel;
	}

	/**
	 * Add condition to the SAQ Formula array
	 * 
	 * @param formula
	 *            the formula to update
	 * @param attr
	 *            the attribute to constraint
	 * @param value
	 *            the value
	 * @return updated formula
	 */
	public Array addConditionToFormula(Array formula, String attr, String value) {
		m_logger.entering(CLASSNAME, "addConditionToFormula", new Object[] { formula, attr, value });
		Number datatypeL;
		// Reads the attribute's data type from -16005 and stores it under -17024, using 0 when the
		// attribute has none. The element is appended to the array passed in, and that same array
		// is returned.
		Attribute attrProp = Attribute.getAttribute(attr);
		datatypeL = (Number) attrProp.getProperty("-16005");
		if (datatypeL == null)
			datatypeL = new Long(0);
		PropertySet formulaElement = new PropertySet();
		formulaElement.putProperty("-17008", "AND"); // boolean connector for
		// testing
		formulaElement.putProperty("-17016", "VALUE"); // no access
		formulaElement.putProperty("-17017", attr); // no table qualifier
		formulaElement.putProperty("-17018", "EQ"); // conditional operator
		formulaElement.putProperty("-17024", datatypeL.intValue()); // value
		formulaElement.putProperty("-17019", value); // value to compare
		formula.add(formulaElement);
		m_logger.exiting(CLASSNAME, "addConditionToFormula", formula);
		return formula;

	}

	/**
	 * The class of the first element decides the branch for the whole list. Integer or Long values
	 * are widened into a long array, Float values go into a double array, and String values go
	 * into a string array. Any other type throws unexpected_error. The value returned is a Long, a
	 * Float or a String, or whatever StatisticsHelper.mode yields for the MODE function.
	 */
	public Object doStatistics(ArrayList results_s) throws AdaptiveException {
		m_logger.entering(CLASSNAME, "doStatistics");
		Object aBaselineValue = null;

		if (results_s.toArray()[0] instanceof Integer
				|| (results_s.toArray()[0] instanceof Long)) {
			long[] results = new long[results_s.size()];
			for (int i = 0; i < results_s.size(); i++) {
				Object temp = results_s.get(i);
				if (temp instanceof Integer) {
					results[i] = ((Integer) temp).longValue();
				} else {
					results[i] = ((Long) temp).longValue();
				}
			}

			if (m_statFunction == STATFUNC_MIN || m_statFunction == STATFUNC_MAX) {
				long answer = (m_statFunction == STATFUNC_MIN) ? StatisticsHelper.min(results) : StatisticsHelper
						.max(results);
				String text = m_statFunction == STATFUNC_MIN ? "min" : "max";
				m_logger.info("Calculated " + text + ": " + answer);
				if (m_hasPlusVal) {
					// The percentage is computed in double and the result is truncated toward zero.
					// For example, max 250 with +10 gives 275, and min 7 with -10 gives 6.3,
					// stored as 6.
					answer = (long) (answer + ((answer) * (m_statFuncModifierVal / 100.0)));
					m_logger.info("Calculated " + text + ": " + m_statFuncModifierVal + "% : " + answer);
				} else if (m_hasMinusVal) {
					answer = (long) (answer - ((answer) * (m_statFuncModifierVal / 100.0)));
					m_logger.info("Calculated " + text + ": " + m_statFuncModifierVal + "% : " + answer);
				}
				aBaselineValue = new Long(answer);
			}

			// Adds or subtracts the modifier times the standard deviation. For example, with a
			// mean of 50 and a deviation of 4, AVG+2 gives 58 and AVG-2 gives 42.
			if (m_statFunction == STATFUNC_AVG) {
				double answer = StatisticsHelper.avg(results);
				double stdDev = StatisticsHelper.stddev(results);
				m_logger.info("Calculated avg: " + answer);
				m_logger.info("Calculated stddev: " + stdDev);
				if (m_hasPlusVal) {
					answer = answer + m_statFuncModifierVal * stdDev;
					m_logger.info("Calculated avg [+] " + m_statFuncModifierVal + " of stdev : " + answer);
				} else if (m_hasMinusVal) {
					answer = answer - m_statFuncModifierVal * stdDev;
					m_logger.info("Calculated avg [-] " + m_statFuncModifierVal + " of stdev : " + answer);
				} else
					m_logger.info("Calculated avg : " + answer);

				// longValue truncates toward zero, so a plain mean of 50.7 is stored as 50.
				aBaselineValue = new Long((new Double(answer)).longValue());
			}
			if (m_statFunction == STATFUNC_PERCENT) {
				// The percentile is truncated the same way. For example, 87.9 becomes 87.
				double answer = StatisticsHelper.percentile(results, m_statFuncModifierVal);
				m_logger.info("Calculated " + m_statFuncModifierVal + " percentile : " + answer);
				aBaselineValue = new Long((new Double(answer)).longValue());
			}
			if (m_statFunction == STATFUNC_MODE) {
				// mode can return several values. Only the first is kept, and it is returned as it
				// came from StatisticsHelper, without conversion.
				ArrayList answer = StatisticsHelper.mode(results);
				m_logger.info("Calculated mode: \"" + answer + "\".  Returning first value \"" + answer.get(0) + "\".");
				aBaselineValue = answer.get(0);
			}

		} else if (results_s.toArray()[0] instanceof Float) { // Float
			// Float data keeps its fraction. For example, a minimum of 7 with MIN-10 yields 6.3
			// rather than 6.
			double[] results = new double[results_s.size()];
			for (int i = 0; i < results_s.size(); i++) {
				results[i] = ((Number) results_s.get(i)).doubleValue();
			}

			if (m_statFunction == STATFUNC_MIN || m_statFunction == STATFUNC_MAX) {
				double answer = (m_statFunction == STATFUNC_MIN) ? StatisticsHelper.min(results) : StatisticsHelper
						.max(results);
				String text = m_statFunction == STATFUNC_MIN ? "min" : "max";
				m_logger.info("Calculated " + text + ": " + answer);
				if (m_hasPlusVal) {
					answer = answer + ((answer) * (m_statFuncModifierVal / 100.0));
					m_logger.info("Calculated " + text + ": " + m_statFuncModifierVal + "% : " + answer);
				} else if (m_hasMinusVal) {
					answer = answer - ((answer) * (m_statFuncModifierVal / 100.0));
					m_logger.info("Calculated " + text + ": " + m_statFuncModifierVal + "% : " + answer);
				}
				aBaselineValue = new Float(answer);
			}

			if (m_statFunction == STATFUNC_AVG) {
				double answer = StatisticsHelper.avg(results);
				double stdDev = StatisticsHelper.stddev(results);
				m_logger.info("Calculated avg: " + answer);
				m_logger.info("Calculated stddev: " + stdDev);
				if (m_hasPlusVal) {
					answer = answer + m_statFuncModifierVal * stdDev;
					m_logger.info("Calculated avg [+] " + m_statFuncModifierVal + " of stdev : " + answer);

				} else if (m_hasMinusVal) {
					answer = answer - m_statFuncModifierVal * stdDev;
					m_logger.info("Calculated avg [-] " + m_statFuncModifierVal + " of stdev : " + answer);
				} else
					m_logger.info("Calculated avg : " + answer);
				aBaselineValue = new Float(answer);
			}
			if (m_statFunction == STATFUNC_PERCENT) {
				double answer = StatisticsHelper.percentile(results, m_statFuncModifierVal);
				m_logger.info("Calculated " + m_statFuncModifierVal + " percentile : " + answer);
				aBaselineValue = new Float(answer);
			}
			if (m_statFunction == STATFUNC_MODE) {
				ArrayList answer = StatisticsHelper.mode(results);
				m_logger.info("Calculated mode: \"" + answer + "\".  Returning first value \"" + answer.get(0) + "\".");
				// The first mode value is taken as a Double and narrowed to Float.
				aBaselineValue = new Float(((Double) answer.get(0)).floatValue());
			}
		} else if (results_s.toArray()[0] instanceof String) {
			String[] results = new String[results_s.size()];
			for (int i = 0; i < results_s.size(); i++) {
				results[i] = (String) results_s.get(i);
			}
			// For text values only PERCENT and MODE are meaningful. MIN, MAX and AVG are rejected
			// with invalid_stat_function_for_string.
			if (m_statFunction == STATFUNC_MIN || m_statFunction == STATFUNC_MAX || m_statFunction == STATFUNC_AVG) {
				throw new AdaptiveException(m_commonMsgs, "invalid_stat_function_for_string", null,
						RC_INPUT_ERROR);
			}
			if (m_statFunction == STATFUNC_PERCENT) {
				String answer = StatisticsHelper.percentile(results, m_statFuncModifierVal);
				m_logger.info("Calculated " + m_statFuncModifierVal + " percentile : " + answer);
				aBaselineValue = answer;
			}
			if (m_statFunction == STATFUNC_MODE) {
				ArrayList answer = StatisticsHelper.mode(results);
				m_logger.info("Calculated mode: \"" + answer + "\".  Returning first value \"" + answer.get(0) + "\".");
				aBaselineValue = answer.get(0);
			}
		} else {
			m_logger.log(Level.SEVERE, "unexpected data type " + results_s.toArray()[0].getClass()
					+ " returned from data warehouse");
			throw new AdaptiveException(m_commonMsgs, "unexpected_error", new Object[] { m_loggingDir },
					RC_UNKNOWN);
		}
		m_logger.exiting(CLASSNAME, "doStatistics", aBaselineValue);
		return aBaselineValue;
	}

	/**
	 * Accepts only digits, only a length of 13 or 16, and only a first digit of 0 or 1. A 13-digit
	 * value is padded with "000" for the check alone, and the original string is returned. An
	 * empty value fails the length check, and a value starting with 2 fails the century check.
	 */
	private String validateCandleTimeStamp(String timeStamp) throws AdaptiveException {
		int timeLength = 0;
		int index = 0;
		String origTimestamp = timeStamp;
		timeLength = timeStamp.length();

		for (index = 0; index < timeLength; index++) {
			if (!Character.isDigit(timeStamp.charAt(index))) {
				m_logger.severe("ERROR - timestamp argument " + timeStamp + " contains non-numeric characters.");
				throw new AdaptiveException(m_commonMsgs, "invalid_timestamp", new Object[] { timeStamp },
						RC_INPUT_ERROR);
			}
		}

		// Check timestamp length
		if (timeLength == 13) {
			// Pad to a 16-digit Candle timestamp
			timeStamp = timeStamp.concat("000");
		} else if (timeLength != 16) {
			m_logger.severe("Invalid length for timestamp argument - must be 13 or 16 digits");
			throw new AdaptiveException(m_commonMsgs, "invalid_timestamp", new Object[] { timeStamp },
					RC_INPUT_ERROR);
		}

		// Check the century of the timestamp
		String century = timeStamp.substring(0, 1);
		// parseInt cannot fail here, because every character was already confirmed to be a digit.
		if (Integer.parseInt(century) > 1) {
			m_logger.severe("ERROR - timestamp argument " + timeStamp + " contains invalid century value");
			throw new AdaptiveException(m_commonMsgs, "invalid_century", new Object[] { timeStamp },
					RC_INPUT_ERROR);
		}

		return origTimestamp;
	}
	
	/**
	 * Computes the baseline locally. It builds and saves a transient query for the predicate
	 * attribute, fetches its rows and computes one value per calendar entry, or one value over all
	 * rows. It then deletes the query. Each row holds a timestamp at position 0 and the value at
	 * position 1.
	 */
	protected PropertySet runBaselineLocally(PropertySet aPredicate, PropertySet result, Array aConditionsArray,
			Array results) throws AdaptiveException {
		PBasedModel oQueryModel = null;
		String queryObjId = null;
		try {
			String attrName = (String) aPredicate.getProperty("-17017");

			// Create a new historical data query for this attribute
			oQueryModel = createQueryForAttribute(attrName, aConditionsArray);
			queryObjId = (String) oQueryModel.getProperty("-1020");

			// Save the temporary query with the generated ID so it can be run
			saveHistoricalQuery(oQueryModel);

			System.out.println(m_commonMsgs.getString("querying_historical_data")); //$NON-NLS-1$

			// Run historical query
			ArrayList historicalRows = queryHistoricalDataFromWarehouse(queryObjId, attrName, m_msn, m_startTime,
					m_endTime);
			// No rows at all raises no_baseline_results. The finally block still deletes the
			// query, because oQueryModel is not yet null.
			if (historicalRows.size() == 0) {
				throw new AdaptiveException(m_commonMsgs, "no_baseline_results", new Object[] { attrName },
						RC_INPUT_ERROR);
			}
			// Calculate stats or do other analysis
			Attribute attr = Attribute.getAttribute((String) aPredicate.getProperty("-17017"));

			m_logger.info("query returned " + historicalRows.size() + " results");

			int nCalendarEntries = m_calEntries.size();

			if (nCalendarEntries > 0) {
				String calDefinition;
				// Placeholder only. It is replaced by a CronHelper built from each calendar's
				// definition data before any timestamp is tested.
				CronHelper aCronHelper = new CronHelper("* * * * *");
				CalendarDefinition aCal = null;
				for (int j = 0; j < nCalendarEntries; j++) {

					ArrayList results_s = new ArrayList();
					String calendarEntry = (String) m_calEntries.get(j);
					String calendarId = CalendarHelper.getCalendarIdForName(calendarEntry);
					aCal = CalendarHelper.getCalendar(calendarId);
					if (aCal == null) {
						m_logger.severe("Couldn't get calendar definition object for calendar entry "
								+ calendarEntry + " (ID=" + calendarId + ")");
						throw new AdaptiveException(m_commonMsgs, "unexpected_error",
								new Object[] { m_loggingDir }, RC_UNKNOWN);
					}
					calDefinition = aCal.getData();
					m_logger.info(calendarEntry + ": " + calDefinition);
					aCronHelper = new CronHelper(calDefinition);
					int nResults = 0;

					// Iterate through all of the query results

					Iterator iter = historicalRows.iterator();
					while (iter.hasNext()) {
						PBasedArray rawResult = (PBasedArray) iter.next();
						Object aTimestamp = rawResult.at(0);

						// Only rows with a String timestamp are tested. A row whose converted time
						// satisfies mayRunAt adds its value to this entry's list.
						if (aTimestamp instanceof String) {
							String aTS = (String) aTimestamp;
							Calendar aTSCal = FW_Utility.calendarFromCTTimeStamp(aTS, false);
							if (aCronHelper.mayRunAt(aTSCal)) {
								results_s.add(rawResult.at(1));
								nResults++;
							}
						}
					}

					m_logger.info("Number of records that met cron spec is " + nResults);

					// An entry with no matching rows only prints a notice and adds no result.
					if (results_s.isEmpty()) {
						System.out.println(MessageFormat
								.format(m_commonMsgs.getString("no_data_for_calentry"), calendarEntry)); //$NON-NLS-1$
					} else {
						System.out.println(MessageFormat.format(m_commonMsgs.getString("calculating_baseline"), //$NON-NLS-1$
								calendarEntry, new Integer(results_s.size()))); //$NON-NLS-1$

						PropertySet aRes = runStatisticalAnalysis(results_s, attr, calendarEntry, aPredicate);
						results.add(aRes);

						/*
						 * validate the returned value
						 */
						String errBaselineValue = (String) aRes.getProperty("-17019");
						try {
							attr.validate(errBaselineValue);
						} catch (InvalidObjException status) {
							String text = MessageFormat.format(m_commonMsgs.getString("baseline_out_of_range"),
									errBaselineValue, attrName);
							m_logger.severe(text);
							System.err.println(text);
						}
					}
				}
			} else { // no calendar entries passed on command line
				// Without calendar entries, every row's value is used regardless of its timestamp.
				ArrayList results_s = new ArrayList();

				// Iterate through all of the query results

				Iterator iter = historicalRows.iterator();
				while (iter.hasNext()) {

					PBasedArray rawResult = (PBasedArray) iter.next();
					results_s.add(rawResult.at(1));
				}

				System.out.println(MessageFormat.format(m_commonMsgs.getString("calculating_default_baseline"), //$NON-NLS-1$
						new Integer(results_s.size()))); //$NON-NLS-1$

				PropertySet aRes = runStatisticalAnalysis(results_s, attr, null, aPredicate);
				results.add(aRes);

				/*
				 * validate the returned value
				 */
				String errBaselineValue = (String) aRes.getProperty("-17019");
				try {
					attr.validate(errBaselineValue);
				} catch (InvalidObjException status) {
					String text = MessageFormat.format(m_commonMsgs.getString("baseline_out_of_range"),
							errBaselineValue, attrName);
					m_logger.severe(text);
					System.err.println(text);
				}
			}

			// Delete the temporary historical query
			deleteHistoricalQuery(oQueryModel);

			// Cleared so that the finally block does not delete the same query a second time.
			oQueryModel = null;
			// When every calendar entry lacked data, results is still empty and
			// no_baseline_results is thrown.
			if ((result == null) || (result.isEmpty())
					|| (((Array) result.getProperty("-17047")).isEmpty())) {
				throw new AdaptiveException(m_commonMsgs, "no_baseline_results", new Object[] { attrName },
						RC_INPUT_ERROR);
			}
		} catch (AdaptiveException ex1) {
			throw ex1;
		} catch (Exception ex) {
			m_logger.log(Level.SEVERE, "An unexpected error has occured, throwable caught in run() method", ex);
			m_returnCode = displayAdaptiveExceptionMsg(new AdaptiveException(m_commonMsgs, "unexpected_error",
					new Object[] { m_loggingDir }, RC_UNKNOWN, ex));
			result = null;
		} finally {
			// Deletes the query on any early exit, including a rethrown AdaptiveException. A
			// failure to delete is only logged, so it cannot replace the original error.
			if (oQueryModel != null) { // the temporary query has not been
				// deleted yet; try to delete it now
				try {
					deleteHistoricalQuery(oQueryModel);
				} catch (Exception ex3) {
					m_logger
							.log(
									Level.SEVERE,
									"Exception caught when trying to delete temporary historical data query from TEPS for query ID"
											+ queryObjId, ex3);
				}
			}
			// Because this is in finally, logging is terminated even when an AdaptiveException
			// leaves the method.
			terminateKCJRAS1Logging();
		}

		// Reached only after normal completion or a handled exception. An empty results array
		// becomes a null return.
		if (result != null) {
			Array aOverrideResult = (Array) result.getProperty("-17047");
			if (aOverrideResult.size() == 0)
				result = null;
		}
		return result;
	}

}
