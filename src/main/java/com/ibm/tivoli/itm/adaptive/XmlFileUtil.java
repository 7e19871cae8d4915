/*
 * Writes a DOM document as indented XML to a file or to standard output. It also parses XML from a
 * path, File, InputSource or InputStream with optional W3C schema validation, and lists an
 * element's child elements. The instance is its own SAX error handler: error and fatalError record
 * the exception in instance fields, and parseXML checks them after parsing and rethrows. This way,
 * errors the parser only reports still fail the parse. The logger is a static field set by the
 * constructor, so each new instance replaces it for all instances.
 */
package com.ibm.tivoli.itm.adaptive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlFileUtil implements ErrorHandler
{

    private static final long serialVersionUID = 0L;

    private static final String CLASSNAME = "XmlFileUtil";

    /**
     * Every method logs through this field, so a constructor must have run before any of them.
     */
    private static Logger m_logger = null;

    // attributes used when parsing an xml file
    private static final String JAXP_SCHEMA_LANGUAGE =
        "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

    private static final String JAXP_SCHEMA_SOURCE =
        "http://java.sun.com/xml/jaxp/properties/schemaSource";

    private static final String W3C_XML_SCHEMA =
        "http://www.w3.org/2001/XMLSchema";

    /**
     * Set by error and fatalError during a parse, and read by parseXML once builder.parse returns.
     */
    private boolean m_parserError = false;
    private SAXParseException m_parserException = null;

    public XmlFileUtil(Logger logger)
    {

        if ( logger == null )
        {
            throw new IllegalArgumentException("Logger cannot be null");
        }

        m_logger = logger;

    }

    /**
     * A null file name sends the output to System.out. Otherwise the file is created or truncated,
     * and FileNotFoundException is raised before the transform if it cannot be opened.
     */
    protected void writeXMLFile(Document xmlDocument, String xmlFileName) throws TransformerConfigurationException, TransformerException, FileNotFoundException
    {

        m_logger.entering(CLASSNAME, "writeXMLFile", xmlFileName);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Sets a two-space indent width for transformers that recognize this extension key.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

        m_logger.info("attempting to write output");

        PrintStream printStream = System.out;

        if ( xmlFileName != null )
        {
            printStream = new PrintStream(new FileOutputStream(xmlFileName));
        }

        //send DOM to writer
        Source source = new DOMSource(xmlDocument);
        Result result = new StreamResult(printStream);
        try
        {
            transformer.transform(source, result);
        }
        finally
        {
            // Only the stream opened here is closed, and it is closed even when the transform
            // fails; System.out stays open.
            if ( xmlFileName != null )
            {
                printStream.close();
            }
        }

        m_logger.exiting(CLASSNAME, "writeXMLFile");
    }

    /**
     * Parses an XML using the JAXP class in the jdk.  Returns a
     * Document containing the contents
     */
    protected Document parseXML(Object xmlSource, InputStream schemaSource, boolean validateXML)
            throws IOException, ParserConfigurationException, SAXException
    {
        m_logger.entering(CLASSNAME, "parseXML");

        Document doc = null;

        try
        {
            // A null xmlSource fails here with NullPointerException.
            m_logger.info("parsing xml input type " + xmlSource.getClass());

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(validateXML);
            factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Entity references stay as reference nodes in the DOM instead of being replaced by
            // their content.
            factory.setExpandEntityReferences(false);

            if ( validateXML )
            {
                // The schema stream is supplied only when validating, and it is read as a W3C XML
                // Schema.
                factory.setAttribute(JAXP_SCHEMA_SOURCE, schemaSource);
            }

            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(this);

            // A String is treated as a file path, not as XML text.
            if ( xmlSource instanceof String )
            {
                doc = builder.parse(new File((String)xmlSource));
            }
            else if ( xmlSource instanceof File )
            {
                doc = builder.parse((File)xmlSource);
            }
            else if ( xmlSource instanceof InputSource )
            {
                doc = builder.parse((InputSource)xmlSource);
            }
            else if ( xmlSource instanceof InputStream )
            {
                doc = builder.parse((InputStream)xmlSource);
            }
            else
            {
                // Any other type is only logged, and the method returns null.
                m_logger.severe("invalid input object type for xmlSource argument:" + xmlSource.getClass());
            }

            // Non-fatal validation errors do not stop builder.parse, so the recorded exception is
            // thrown here. The SAXParseException handler below then logs it and rethrows it.
            if ( m_parserError )
            {
                throw m_parserException;
            }

        }
        catch ( ParserConfigurationException pce )
        {
            // Each handler logs the source and rethrows the same exception. IOException is not
            // caught, so it passes through unlogged.
            m_logger.severe("ParserConfigurationException caught for \"" + xmlSource + "\"");
            m_logger.log(Level.SEVERE, "ERROR - " + pce, pce);
            throw pce;
        }
        catch ( SAXParseException spe )
        {
            m_logger.severe("SAXParseException caught for \"" + xmlSource + "\"");
            m_logger.log(Level.SEVERE, "SAXParseException caught for \"" + xmlSource + "\" - " + spe, spe);
            throw spe;
        }
        catch ( SAXException se )
        {
            m_logger.severe("SAXException caught for \"" + xmlSource + "\"");
            m_logger.log(Level.SEVERE, "ERROR - " + se, se);
            throw se;
        }
        m_logger.exiting(CLASSNAME, "parseXML");
        return doc;
    }

    /**
     * Collects the nodes into a new list first, so the iterator walks a fixed snapshot of the
     * direct child elements in document order. Text and comment nodes are skipped, and
     * grandchildren are not visited.
     */
    protected Iterator ChildElementIterator(Element element)
    {
        ArrayList elementList = new ArrayList();

        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); ++i)
        {
            Node node = nodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                elementList.add(node);
            }
        }
        return (elementList.iterator());
    }

    /**
     * Records and logs the error without throwing, so the parser keeps going and parseXML decides
     * afterwards.
     */
    public void error(SAXParseException exception)
    {

        m_parserError = true;
        m_parserException = exception;

        m_logger.log(Level.SEVERE, "error parsing XML file at line number " + exception.getLineNumber() + " column number " + exception.getColumnNumber(), exception);

    }

    public void fatalError(SAXParseException exception)
    {
        m_parserError = true;
        m_parserException = exception;

        m_logger.log(Level.SEVERE, "FATAL error parsing XML file at line number \"" + exception.getLineNumber() + "\" column number \"" + exception.getColumnNumber(), exception);

    }

    /**
     * Warnings are only logged and never mark the parse as failed.
     */
    public void warning(SAXParseException exception)
    {
        m_logger.log(Level.WARNING, "XML parser warning  at line number " + exception.getLineNumber() + " column number " + exception.getColumnNumber(), exception);
    }

}
