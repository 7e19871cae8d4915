/*
 * Command-line tool that runs the baseline calculation with the given arguments and prints one
 * suggested threshold per result entry. When an output file is configured, it also writes the
 * suggestions as an XML overrides document. main delegates to jnimain, which creates an instance
 * and calls runBaseline. runBaseline calls run, builds a DOM of nested overrides, situation, key
 * and threshold elements, and saves it through XmlFileUtil. Failures are turned into the static
 * m_returnCode, which jnimain returns and main passes to System.exit.
 */
package com.ibm.tivoli.itm.adaptive;

import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SuggestBaseline extends Baseline
{

    private static final long serialVersionUID = 0L;

    /**
     * CLASSNAME is reassigned after super() so that it carries this class's name.
     */
    public SuggestBaseline()
    {
        super();
        CLASSNAME = SuggestBaseline.class.getName();
    }

    /**
     * Catches every Throwable, so any failure here, including a missing resource bundle, ends as a
     * return code and a message rather than an exception.
     */
    private void runBaseline(String[] args)
    {

        m_loginUser = null;

        try
        {
            // Loaded before run because the export success message and the export I/O error both
            // come from this bundle.
            m_commandMsgs = PropertyResourceBundle.getBundle(RESBUNDLE_SUGGEST_BASELINE, Locale.getDefault());

            PropertySet results = null;
            String xmlFileName = null;
            Element overrideEntry = null;
            Document xmlDocument = null;

            results = run(args);

            // Export happens only for a non-empty file name. The absolute path is used both for
            // writing and for the success message.
            if ( m_xmlFile != null && m_xmlFile.length() > 0  )
            {
                xmlFileName = new File(m_xmlFile).getAbsolutePath();
            }

            try
            {
            // The document is created even when nothing will be exported, so a parser setup error
            // stops the command either way.
            xmlDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            }
            catch ( ParserConfigurationException pce )
            {
                m_logger.log(Level.SEVERE, "ERROR configuring xml parser - " + pce, pce);
                throw new AdaptiveException(m_commonMsgs, "unexpected_error", new Object[] {m_loggingDir}, RC_UNKNOWN, pce);
            }

            // baselineResults is used without a null check. keys may be null, which
            // initBaselineXMLFile accepts.
            Array baselineResults = (Array)results.getProperty("-17047");
            Array keys = (Array)results.getProperty("-17044");

            if ( xmlFileName != null )
            {
                // overrideEntry is the innermost element of the situation and key chain, and every
                // threshold is appended to it.
                overrideEntry = initBaselineXMLFile(xmlDocument, m_sitName, m_msn, keys);
            }

            // Each entry is printed and, when exporting, added to the document, both in result
            // order.
            for ( int i = 0; i < baselineResults.size(); i++ )
            {
                PropertySet resultEntry = (PropertySet)baselineResults.at(i);

                // get the values from the property map
                String calendarName = (String)resultEntry.getProperty("-17048");

                if ( xmlFileName != null )
                {
                    writeOverrideXMLEntry(xmlDocument, overrideEntry, calendarName, resultEntry);
                }

                // display result
                if ( calendarName != null && calendarName.length() > 0  )
                {
                    // With a calendar name the message shows the calendar and the value; the
                    // default message below shows only the value.
                    System.out.println( MessageFormat.format(m_displayMsgs.getString("suggest_baseline_result"), new Object [] {calendarName, resultEntry.getProperty("-17019")}));
                }
                else
                {
                    System.out.println( MessageFormat.format(m_displayMsgs.getString("suggest_baseline_default_result"), new Object [] {resultEntry.getProperty("-17019")}));
                }
            }

            if ( xmlFileName != null )
            {
                // The file is written once, after all thresholds have been appended.
                writeXMLFile(xmlDocument, xmlFileName);
                System.out.println( MessageFormat.format(m_commandMsgs.getString("export_success"), new Object [] {xmlFileName}));
            }
        }

        catch (AdaptiveException ae)
        {
            // displayAdaptiveExceptionMsg reports the error and supplies the code that jnimain
            // returns.
            m_returnCode = displayAdaptiveExceptionMsg(ae);
        }
        catch (Throwable t)
        {
            // Any other failure is logged with its stack trace and reported as unexpected_error,
            // which names the logging directory.
            m_logger.log(Level.SEVERE, "An unexpected error has occured, throwable caught in run() method", t);
            m_returnCode = displayAdaptiveExceptionMsg(new AdaptiveException(m_commonMsgs,
                                                                             "unexpected_error",
                                                                             new Object [] {m_loggingDir},
                                                                             RC_UNKNOWN,
                                                                             t));
        }
    }

    /**
     * Builds overrides > situation(name, node) and nests one key element per entry of keys inside
     * the previous one. For keys [A, B] the chain is overrides/situation/key A/key B, and key B is
     * returned. With null or empty keys the situation element is returned. The document must be
     * empty, because DOM allows a single root element.
     */
    private Element initBaselineXMLFile(Document xmlDocument, String situation, String node, Array keys) throws AdaptiveException
    {

        Element rootElem = xmlDocument.createElement("overrides");
        Element keyElem = null;
        Element prevElem = null;

        xmlDocument.appendChild(rootElem);
        Element situationElem = xmlDocument.createElement("situation");
        situationElem.setAttribute("name", situation);
        situationElem.setAttribute("node", node);
        rootElem.appendChild(situationElem);
        prevElem = situationElem;

        if ( keys != null && keys.size() > 0 )
        {
            // create a key element for each table entry, each nested in the previous one
            for ( Enumeration e1 = keys.elements(); e1.hasMoreElements(); )
            {
                PropertySet keyEntry = (PropertySet)e1.nextElement();

                keyElem = xmlDocument.createElement("key");
                keyElem.setAttribute("column", (String)keyEntry.getProperty("-16003"));
                keyElem.setAttribute("value", (String)keyEntry.getProperty("-17019"));
                prevElem.appendChild(keyElem);
                prevElem = keyElem;

            }
        }

        return(prevElem);

    }

    /**
     * Adds a threshold element under prevElem with column, operator and value, plus a calendar
     * attribute only for a non-empty calendar name. The value goes through toString, so it need
     * not be a String but must not be null.
     */
    private void writeOverrideXMLEntry(Document xmlDocument, Element prevElem, String calendarName, PropertySet resultEntry)
            throws AdaptiveException
    {

        // create a threshold element
        Element thresholdElem = xmlDocument.createElement("threshold");
        thresholdElem.setAttribute("column", (String)resultEntry.getProperty("-16003"));
        thresholdElem.setAttribute("operator", (String)resultEntry.getProperty("-17018"));
        thresholdElem.setAttribute("value", resultEntry.getProperty("-17019").toString());

        if ( calendarName != null && calendarName.length() > 0 )
        {
            thresholdElem.setAttribute("calendar", calendarName);
        }

        prevElem.appendChild(thresholdElem);

    }

    /**
     * Transformer failures are logged and become unexpected_error. A file that cannot be opened
     * becomes export_ioexception, carrying the file name and the underlying message.
     */
    private void writeXMLFile(Document xmlDocument, String xmlFileName) throws AdaptiveException
    {
        try
        {
            XmlFileUtil xmlFileUtil = new XmlFileUtil(m_logger);
            xmlFileUtil.writeXMLFile(xmlDocument, xmlFileName );
        }
        catch (TransformerConfigurationException tce)
        {

            m_logger.log(Level.SEVERE, "Exception caught attempting to write XML document to file", tce);
            throw new AdaptiveException(m_commonMsgs, "unexpected_error", new Object [] {m_loggingDir}, RC_UNKNOWN);
        }
        catch (TransformerException te)
        {

            m_logger.log(Level.SEVERE, "Exception caught attempting to write XML document to file", te);
            throw new AdaptiveException(m_commonMsgs, "unexpected_error", new Object [] {m_loggingDir}, RC_UNKNOWN);
        }
        catch (FileNotFoundException fnf)
        {
            throw new AdaptiveException(m_commandMsgs, "export_ioexception", new Object [] {xmlFileName, fnf.getLocalizedMessage()}, RC_UNKNOWN, fnf);
        }
    }

    /**
     * The process exit status is the code returned by jnimain.
     */
    public static void main(String[] args)
    {
        System.exit(jnimain(args));
    }

    /**
     * m_returnCode is static, so it is reset to RC_SUCCESS on each call within one JVM. The errors
     * caught here come from outside runBaseline's catch-all, such as class initialization or
     * construction. Each is printed to standard error as unexpected_error and yields RC_UNKNOWN.
     */
    public static int jnimain(String[] args)
    {
        try
        {
            m_returnCode = RC_SUCCESS;
            SuggestBaseline suggest = new SuggestBaseline();
            suggest.runBaseline(args);
        }
        catch (ExceptionInInitializerError eiie)
        {

            String msg = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), m_loggingDir);
            // Logging sits in its own try so that a failing logger does not stop the message from
            // being printed.
            try
            {
                m_logger.log(Level.SEVERE, "Initialization failed. There may be problem with the jar files in the system.");
            } catch (Exception ex) {}
            System.err.println(msg);
            m_returnCode = RC_UNKNOWN;
        }
        catch (SecurityException se)
        {
            String msg = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), m_loggingDir);
            try
            {
                m_logger.log(Level.SEVERE, "Security Exception occured. There may be problem with the Jar files in the system.");
            } catch (Exception ex) {}
            System.err.println(msg);
            m_returnCode = RC_UNKNOWN;
        }
        catch (NoClassDefFoundError ncdfe)
        {
            String msg = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), m_loggingDir);
            System.err.println(msg);
            m_returnCode = RC_UNKNOWN;
        }
        catch (NoSuchMethodError nsme) {
            String msg = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), m_loggingDir);
            System.err.println(msg);
            m_returnCode = RC_UNKNOWN;
        }

        return m_returnCode;

    }
}
