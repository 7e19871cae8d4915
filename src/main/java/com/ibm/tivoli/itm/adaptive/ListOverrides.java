/*
 * Prints the override definitions that apply to one situation on one managed system, as a
 * command-line tool that can also be entered through jnimain. jnimain creates an instance and
 * calls run, which loads messages, parses the common and tool-specific arguments, connects, checks
 * view permission, resolves the situation, rejects a non-overridable situation or node, and then
 * calls listOverrides. listOverrides restores the stored overrides and hands each parsed entry to
 * displayOverrideEntry, which prints calendar, predicate and key-condition lines.
 * convertColumnName turns stored column keys into names by reading the situation short name in
 * m_sitName, so run must set that field before listing. Failures become a return code rather than
 * an escaping exception.
 */
package com.ibm.tivoli.itm.adaptive;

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

public class ListOverrides extends AdaptiveCommon {

    private static final long serialVersionUID = 0L;

    /**
     * Managed system name taken from the -MS argument; only parseArgs assigns it, and it rejects a
     * run where it stays null.
     */
    private String m_msn;

    /**
     * Chooses what convertColumnName returns for a matched column: the display name by default,
     * the attribute name once -FO is given.
     */
    private boolean m_useDisplayName = true;

    /**
     * Class name passed to the logger's entering and exiting calls.
     */
    private static String CLASSNAME = ListOverrides.class.getName();

    // Constructor
    public ListOverrides() {
        // Start values set before any argument parsing happens.
        m_hostName = "localhost";
        m_loginUID = "";
        m_loginPwd = "";
    }

    private void parseArgs(final String[] args) throws AdaptiveException {

        // An option that takes a value consumes the next token by advancing i past it; tokens not
        // named here are passed over.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-SN")) {
                // Situation Name
                if (args.length < (i + 2)) {
                    // Thrown when -SN is the last token: for args {"-SN"}, i is 0 and the length 1
                    // is less than 0 + 2.
                    throw new IllegalArgumentException("Invalid situation name argument");
                }
                this.m_sitNameArg = args[i + 1];
                this.m_sitNameArg = this.m_sitNameArg.trim();
                i++;
            } else if (args[i].equals("-MS")) {
                // Managed System Name
                if (args.length < (i + 2)) {
                    throw new IllegalArgumentException("Invalid managed system name argument");
                }
                this.m_msn = args[i + 1];
                this.m_msn = this.m_msn.trim();
                i++;
            } else if (args[i].equals("-FO")) {
                // Flag to output Attribute Names instead of Display Names
                this.m_useDisplayName = false;
            }
        }

        // Situation Name and Managed System Name are required arguments
        if (this.m_sitNameArg == null) {
            throw new IllegalArgumentException("-SN (Situation name) is a required argument");
        }

        // m_msn is assigned only by the -MS branch above, so it is null here exactly when -MS was
        // absent.
        if (this.m_msn == null) {
            throw new IllegalArgumentException("\"-MS\" (managed system name) is a required argument");
        }
    }

    private void run(final String[] args) {

        this.m_loginUser = null;

        try {

            // The bundle is chosen by the default locale; listOverrides reads its no_overrides
            // text.
            this.m_commandMsgs = PropertyResourceBundle.getBundle(RESBUNDLE_LIST_OVERRIDES, Locale.getDefault());

            // Common arguments are parsed before the tool-specific ones; an
            // IllegalArgumentException from parseArgs is not an AdaptiveException, so it ends in
            // the Throwable handler below with RC_UNKNOWN.
            parseCommonArgs(args);

            parseArgs(args);

            initializeAndConnect();

            assertSitViewPermissions();

            // The current user is registered before the situation is looked up and its overrides
            // are restored.
            UserManager.setCurrentUser(this.m_loginUser);

            final PBasedModel situationObject = getSituationObject(this.m_sitNameArg);

            // The short name, not the argument as typed, is what listOverrides and
            // convertColumnName use; the typed argument only appears in the error message.
            this.m_sitName = getSituationShortName(this.m_sitNameArg);

            // Load the affinity information used to check for situation
            // overridability
            Affinity.loadApplicationMap(AffinityHelper.createAffinityDataDict(), AffinityHelper
                    .createAffinitySymbolDict(), AffinityHelper.createAffinityMapDict());

            // A non-overridable situation stops the run with RC_INPUT_ERROR, and the node check
            // below stops it with RC_INVALID_OBJECT, before anything is printed.
            if (!SituationOverrideHelper.isSituationOverridable(situationObject)) {
                throw new AdaptiveException(m_commonMsgs, "sit_not_overrideable",
                        new Object[] { this.m_sitNameArg }, RC_INPUT_ERROR); //$NON-NLS-1$
            }

            if (!isOverrideableNode(this.m_msn)) {
                throw new AdaptiveException(m_commonMsgs, "node_not_overrideable",
                        new Object[] { this.m_msn }, RC_INVALID_OBJECT); //$NON-NLS-1$
            }

            listOverrides(this.m_sitName, this.m_msn); //$NON-NLS-1$

        } catch (final AdaptiveException ae) {

            // The return code is whatever displayAdaptiveExceptionMsg returns for this exception.
            this.m_returnCode = displayAdaptiveExceptionMsg(ae);

        } catch (final Throwable t) {

            m_logger.log(Level.SEVERE,
                    "An unexpected error has occured, throwable caught in run() method", t); //$NON-NLS-1$

            // Any other failure is logged with its stack trace and reported as unexpected_error
            // naming the logging directory, with RC_UNKNOWN.
            this.m_returnCode = displayAdaptiveExceptionMsg(new AdaptiveException(m_commonMsgs,
                    "unexpected_error", new Object[] { this.m_loggingDir }, RC_UNKNOWN, t)); //$NON-NLS-1$

            // The finally block still runs after this return, so logging is shut down on every
            // path.
            return;

        } finally {

            // Shut down the KCJRAS1 logging.
            terminateKCJRAS1Logging();
        }

    }

    /**
     * Prints a header and one block per stored override entry, or a single no_overrides line when
     * nothing is stored.
     */
    private void listOverrides(final String sitName, final String msName) throws AdaptiveException {

        m_logger.entering(CLASSNAME, "listOverrides", new Object[] { sitName, msName });

        // Get the current override definitions
        final PropertySet overrides = SituationOverrideHelper.restoreSituationOverride(sitName,
                msName);
        // A null set and an empty set are handled the same way.
        if ((overrides == null) || overrides.isEmpty()) {
            // No overrides defined
            System.out
                    .println(MessageFormat.format(m_commandMsgs.getString("no_overrides"), sitName,
                            msName));
        } else {
            // Parse the overrides element
            final Array overrideEntries = (Array) overrides
                    .getProperty("-17047");
            // When the set exists but its entry array is missing or empty, nothing at all is
            // printed, not even the no_overrides line.
            if ((overrideEntries != null) && !overrideEntries.isEmpty()) {
                // The header text comes from m_displayMsgs, while no_overrides comes from the
                // command bundle.
                System.out.println(MessageFormat.format(m_displayMsgs.getString("defined_overrides"),
                        sitName, msName));
                // Process each overrideEntry element
                for (int i = 0; i < overrideEntries.size(); i++) {
                    // Each entry holds its definition as an XML fragment string;
                    // parseOverrideXMLFragment turns it into the PropertySet that
                    // displayOverrideEntry reads, one entry at a time in array order.
                    final String xmlFragment = (String) ((PropertySet) overrideEntries.at(i))
                            .getProperty("-1039");

                    displayOverrideEntry(parseOverrideXMLFragment(sitName, xmlFragment));
                }
            }
        }
        m_logger.exiting(CLASSNAME, "listOverrides");
    }

    /**
     * Prints one override entry: a blank separator line, then one predicate line per usable
     * threshold and one key-condition line per usable key condition.
     */
    private void displayOverrideEntry(final PropertySet overrideEntry) throws AdaptiveException {
        m_logger.entering(CLASSNAME, "displayOverrideEntry", overrideEntry);
        System.out.println();
        // Thresholds and key conditions come from two properties of the parsed entry; if either is
        // missing or empty, its section is skipped.
        final Array thresholds = (Array) overrideEntry
                .getProperty("-17047");
        final Array keyConditions = (Array) overrideEntry
                .getProperty("-17044");

        // Format threshold predicates
        if ((thresholds != null) && (thresholds.size() > 0)) {
            for (int i = 0; i < thresholds.size(); i++) {
                final PropertySet thresholdElement = (PropertySet) thresholds.at(i);
                final String column = (String) thresholdElement
                        .getProperty("-17017");
                final String value = (String) thresholdElement
                        .getProperty("-17019");
                final String operator = (String) thresholdElement
                        .getProperty("-17018");
                final String calendarEntry = (String) thresholdElement
                        .getProperty("-17048");

                // An element missing any of the three fields is logged and skipped, and the loop
                // goes on with the next element.
                if (((column == null) || (operator == null)) || (value == null)) {
                    m_logger.severe("ERROR invalid threshold element " + thresholdElement
                            + " - column, operator, or attribute value was missing");
                } else {
                    final StringBuffer buffer = new StringBuffer();

                    // convertColumnName returns null when no key matches, so the raw column is
                    // printed instead; with stored operator GT and value 90, the buffer becomes
                    // the name, " GT 90 " and a trailing space.
                    final String columnName = convertColumnName(column, true);
                    buffer.append(columnName != null ? columnName : column);

                    buffer.append(" ");

                    buffer.append(operator);

                    buffer.append(" ");

                    buffer.append(value);

                    buffer.append(" ");

                    // Only the first threshold's calendar entry is consulted, and its calendar
                    // line is printed before that first predicate; calendar entries on later
                    // thresholds are ignored.
                    if ((i == 0) && (calendarEntry != null) && (calendarEntry.length() > 0)) {
                        final String calendarName = CalendarHelper.getCalendarName(calendarEntry);
                        System.out.println(MessageFormat.format(m_displayMsgs
                                .getString("calentry_label"), calendarName)); //$NON-NLS-1$
                    }

                    System.out.println(MessageFormat.format(m_displayMsgs
                            .getString("predicate_label"), buffer)); //$NON-NLS-1$
                }
            }
        }

        // Format key conditions
        if ((keyConditions != null) && (keyConditions.size() > 0)) {
            for (int i = 0; i < keyConditions.size(); i++) {
                final PropertySet keyConditionElement = (PropertySet) keyConditions.at(i);
                final String column = (String) keyConditionElement
                        .getProperty("-17017");
                final String value = (String) keyConditionElement
                        .getProperty("-17019");

                // A key condition needs only a column and a value, because its operator is always
                // printed as EQ.
                if ((column == null) || (value == null)) {
                    m_logger.severe("ERROR invalid element " + keyConditionElement
                            + " - column or attribute value was missing");
                } else {
                    final StringBuffer buffer = new StringBuffer();

                    // Passing false looks the column up among the condition attributes rather than
                    // the situation attributes.
                    final String columnName = convertColumnName(column, false);
                    buffer.append(columnName != null ? columnName : column);

                    buffer.append(" ");

                    buffer.append("EQ ");

                    buffer.append(value);

                    buffer.append(" ");

                    System.out.println(MessageFormat.format(m_displayMsgs
                            .getString("keycondition_label"), buffer)); //$NON-NLS-1$
                }
            }
        }
        m_logger.exiting(CLASSNAME, "displayOverrideEntry");
    }

    /**
     * Maps a stored column key to the attribute name or display name of the matching attribute of
     * the situation named by m_sitName.
     */
    private String convertColumnName(final String column, final boolean isSituationAttribute) {
        m_logger.entering(CLASSNAME, "convertColumnName", column);
        String displayName = null;
        try {
            // These are parallel lists filled by the lookup, so index i in each describes the same
            // attribute; they are rebuilt on every call.
            final ArrayList attrNames = new ArrayList();
            final ArrayList attrDisplayNames = new ArrayList();
            final ArrayList attrKeys = new ArrayList();
            if (isSituationAttribute) {
                getSituationAttributes(this.m_sitName, attrNames, attrDisplayNames, attrKeys);
            } else {
                getConditionAttributes(this.m_sitName, attrNames, attrDisplayNames, attrKeys);
            }

            // Linear search by key, where the first match wins; for example, keys [A, B] and
            // column B match at index 1, returning the display name or attribute name at index 1.
            for (int i = 0; i < attrKeys.size(); i++) {
                if (((String) attrKeys.get(i)).equals(column)) {
                    if (this.m_useDisplayName) {
                        displayName = (String) attrDisplayNames.get(i);
                    } else {
                        displayName = (String) attrNames.get(i);
                    }
                    break;
                }
            }
        } catch (final Exception e) {
            // On any exception the raw column is returned, while no match returns null, which
            // callers also replace with the raw column.
            displayName = column;
        }

        m_logger.exiting(CLASSNAME, "convertColumnName", displayName);
        return displayName;
    }

    public static void main(final String[] args) {
        // The process exit status is the code that jnimain returns.
        System.exit(jnimain(args));
    }

    public static int jnimain(final String[] args) {

        try {

            // m_returnCode is static, so it is reset on every call; otherwise a code from an
            // earlier call in the same JVM would carry into this one.
            m_returnCode = RC_SUCCESS;
            final ListOverrides lo = new ListOverrides();

            // run catches its own failures; the handlers below cover errors raised outside it,
            // such as failing to load or statically initialize classes when the instance is
            // created.
            lo.run(args);

        } catch (final ExceptionInInitializerError eiie) {

            final String message = MessageFormat.format(m_commonMsgs
                    .getString("unexpected_error"), m_loggingDir); //$NON-NLS-1$

            // The log call is guarded so that a logger broken by the same failure cannot stop the
            // message from reaching stderr.
            try {
                m_logger.log(Level.SEVERE,
                        "Initialization failed. There may be problem with the jar files in the system."); //$NON-NLS-1$
            } catch (final Exception ignored) {
            }

            System.err.println(message);

            m_returnCode = RC_UNKNOWN;

        } catch (final SecurityException se) {
            final String message = MessageFormat.format(m_commonMsgs
                    .getString("unexpected_error"), m_loggingDir); //$NON-NLS-1$

            try {
                m_logger.log(Level.SEVERE,
                        "Security Exception occured. There may be problem with the Jar files in the system."); //$NON-NLS-1$
            } catch (final Exception ignored) {
            }

            System.err.println(message);

            m_returnCode = RC_UNKNOWN;

        } catch (final NoClassDefFoundError ncdfe) {

            final String message = MessageFormat.format(m_commonMsgs
                    .getString("unexpected_error"), m_loggingDir); //$NON-NLS-1$

            // Linkage errors get only the stderr message, with no log entry.
            System.err.println(message);

            m_returnCode = RC_UNKNOWN;

        } catch (final NoSuchMethodError nsme) {

            final String message = MessageFormat.format(m_commonMsgs
                    .getString("unexpected_error"), m_loggingDir); //$NON-NLS-1$

            System.err.println(message);

            m_returnCode = RC_UNKNOWN;

        }

        // This is RC_SUCCESS unless run or one of the handlers above set another code.
        return m_returnCode;
    }

}
