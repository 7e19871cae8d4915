/*
 * Lists the attributes of one situation that can be overridden, and separately those of its
 * condition, printing each attribute's name and display name. jnimain creates an instance and
 * calls run, which loads the command messages, parses the common and -SN arguments, connects and
 * checks view permission. Then, only if a login user is set, run resolves the situation, rejects
 * it if it is not overridable, and prints the two lists. Failures are turned into a return code by
 * run and jnimain instead of being thrown to the caller.
 */
package com.ibm.tivoli.itm.adaptive;

import candle.fw.model.PBasedModel;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.model.UserManager;
import candle.fw.util.AffinityHelper;
import candle.kjr.util.Affinity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;

/**
 * Command-line utility to list situation attributes that are eligible for
 * override.
 */

public class ListSitAttributes extends AdaptiveCommon {

    private static final long serialVersionUID = 0L;

    // Constructor
    public ListSitAttributes() {
        // These are start values; m_sitNameArg starts empty rather than null because parseArgs
        // tests for the empty value.
        m_hostName = "localhost";
        m_loginUID = "";
        m_loginPwd = "";
        m_sitName = "";
        m_sitNameArg = "";
    }

    private void parseArgs(final String[] args) throws AdaptiveException {

        // Only -SN is read here, and every other token is passed over.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-SN")) {
                if (args.length < (i + 2)) {
                    // Thrown when -SN is the last token: for args {"-SN"}, the length 1 is less
                    // than 0 + 2.
                    throw new IllegalArgumentException("Invalid server arguments");
                }
                this.m_sitNameArg = args[i + 1];
                this.m_sitNameArg = this.m_sitNameArg.trim();
                i++;
            }
        }

        // situation name argument is required
        if (this.m_sitNameArg.length() == 0) {
            throw new IllegalArgumentException("situation name argument is required");
        }

    }

    private void run(final String[] args) {

        this.m_loginUser = null;

        try {

            this.m_commandMsgs = PropertyResourceBundle.getBundle(RESBUNDLE_LIST_SIT_ATTRS, Locale.getDefault());

            parseCommonArgs(args);

            // An IllegalArgumentException from parseArgs ends in the Throwable handler below with
            // RC_UNKNOWN.
            parseArgs(args);

            initializeAndConnect();

            assertSitViewPermissions();

            // With no login user, nothing is listed and the return code is left unchanged.
            if (this.m_loginUser != null) {

                // Validate the situation name
                UserManager.setCurrentUser(this.m_loginUser);

                final PBasedModel situationObject = getSituationObject(this.m_sitNameArg);

                // Both attribute lookups below use the short name, not the argument as typed.
                this.m_sitName = getSituationShortName(this.m_sitNameArg);

                // Load the affinity information used to check for situation
                // overridability
                Affinity.loadApplicationMap(AffinityHelper.createAffinityDataDict(),
                        AffinityHelper.createAffinitySymbolDict(), AffinityHelper
                                .createAffinityMapDict());

                // A non-overridable situation stops the run here with RC_INPUT_ERROR before either
                // list is printed.
                if (!SituationOverrideHelper.isSituationOverridable(situationObject)) {
                    throw new AdaptiveException(m_commonMsgs, "sit_not_overrideable",
                            new Object[] { this.m_sitNameArg }, RC_INPUT_ERROR); //$NON-NLS-1$
                }

                // Get the eligible override attributes for the situation
                final ArrayList attrNames = new ArrayList();
                final ArrayList attrDisplayNames = new ArrayList();
                // No keys list is passed; names and display names come back as parallel lists
                // paired by index.
                getSituationAttributes(this.m_sitName, attrNames, attrDisplayNames, null);

                // Format and display
                System.out.println();
                // The situation section heading is printed even when its list is empty, unlike the
                // condition section below.
                System.out.println(m_displayMsgs.getString("eligible_override_attrs"));
                System.out.println();

                for (int i = 0; i < attrNames.size(); i++) {
                    System.out.println(m_displayMsgs.getString("attr_name") + attrNames.get(i)); //$NON-NLS-1$
                    System.out.println(m_displayMsgs.getString("attr_display_name") + attrDisplayNames.get(i)); //$NON-NLS-1$
                    System.out.println();
                }

                // Get the eligible override attributes for the situation condition
                final ArrayList condAttrNames = new ArrayList();
                final ArrayList condAttrDisplayNames = new ArrayList();
                getConditionAttributes(this.m_sitName, condAttrNames, condAttrDisplayNames, null);
                // condAttrNames is never null here, so whether the section appears depends only on
                // the list having entries.
                if ((condAttrNames != null) && (condAttrNames.size() > 0)) {
                    // Format and display
                    System.out.println();
                    System.out.println(m_displayMsgs.getString("eligible_condition_attrs"));
                    System.out.println();

                    for (int i = 0; i < condAttrNames.size(); i++) {
                        System.out.println(m_displayMsgs.getString("attr_name") + condAttrNames.get(i)); //$NON-NLS-1$
                        System.out.println(m_displayMsgs.getString("attr_display_name") + condAttrDisplayNames.get(i)); //$NON-NLS-1$
                        System.out.println();
                    }
                }
            }

        } catch (final AdaptiveException ae) {

            this.m_returnCode = displayAdaptiveExceptionMsg(ae);

        } catch (final Throwable t) {

            m_logger.log(Level.SEVERE,
                    "An unexpected error has occured, throwable caught in run() method", t); //$NON-NLS-1$

            this.m_returnCode = displayAdaptiveExceptionMsg(new AdaptiveException(m_commonMsgs,
                    "unexpected_error", new Object[] { this.m_loggingDir }, RC_UNKNOWN, t)); //$NON-NLS-1$

            // The finally block still runs after this return, shutting down logging.
            return;

        } finally {

            // Shut down the KCJRAS1 logging.
            terminateKCJRAS1Logging();
        }

    }

    public static void main(final String[] args) {
        System.exit(jnimain(args));
    }

    public static int jnimain(final String[] args) {

        try {

            // m_returnCode is static, so each call resets it to RC_SUCCESS before running.
            m_returnCode = RC_SUCCESS;
            final ListSitAttributes listSitAttrs = new ListSitAttributes();

            // run handles its own failures; the handlers below catch errors raised outside it,
            // such as class loading or static initialization when the instance is created.
            listSitAttrs.run(args);

        } catch (final ExceptionInInitializerError eiie) {

            final String message = MessageFormat.format(m_commonMsgs
                    .getString("unexpected_error"), m_loggingDir); //$NON-NLS-1$

            // The log call is guarded so that a failing logger cannot prevent the stderr message.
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

            System.err.println(message);

            m_returnCode = RC_UNKNOWN;

        } catch (final NoSuchMethodError nsme) {

            final String message = MessageFormat.format(m_commonMsgs
                    .getString("unexpected_error"), m_loggingDir); //$NON-NLS-1$

            System.err.println(message);

            m_returnCode = RC_UNKNOWN;

        }

        // This is the code left by run or by a handler above; main passes it to System.exit.
        return m_returnCode;
    }

}
