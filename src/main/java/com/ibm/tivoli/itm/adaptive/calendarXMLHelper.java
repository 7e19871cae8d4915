package com.ibm.tivoli.itm.adaptive;

import candle.fw.model.CalendarDefinition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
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
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements ErrorHandler so that validation errors, which the parser reports without stopping,
 * are recorded and turned into an exception after parse returns.
 */
public class calendarXMLHelper implements ErrorHandler
{
	/**
	 * The instance of the logger handler
	 */
	private static Logger m_logger = null;

	/**
	 * The JAXP property naming the schema language
	 */
	
	private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

	/**
	 * The JAXP property naming the schema source
	 */
	
	private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

	/**
	 * The W3C XML Schema language
	 */
	
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Set by error and fatalError and never reset in this class. Only the most recent exception is
	 * kept.
	 */
	private boolean m_parserError = false;
	private SAXParseException m_parserException = null;

	

	private static String CLASSNAME = calendarXMLHelper.class.getName();
	/**
	 * Constructor
	 *
	 */	
	public calendarXMLHelper()
	{
		super();
		// m_logger is static, so each construction copies the current CalendarUtil logger for all
		// instances. The methods below log immediately, so that logger must already be set.
		m_logger = CalendarUtil.m_logger;
	
	}
   
	/**
	 * parse the specified XML file.
	 *
	 * @param xmlFileName specifies the XML file.
	 * @return Document containing the XML.
	 *
	 * @exception IOException
	 * @exception ParserConfigurationException
	 * @exception SAXException
	 *
	 */
	public Document parseXMLFile(String xmlFileName) throws IOException, ParserConfigurationException, SAXException
	{
		m_logger.entering(CLASSNAME, "parseXMLFile");
		Document document = null;
                                                                
		//
		// parse the file and build a docment node.
		// 
		try
		{  
               
			m_logger.info("parsing xml file " + xmlFileName);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			
			factory.setNamespaceAware(true);
			factory.setValidating(true);

			// refuse DOCTYPE declarations so that no external entities are resolved
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException featureException)
			{
				// If the feature is unsupported, parsing still goes ahead with DOCTYPE allowed;
				// only this warning is logged.
				m_logger.warning("DOCTYPE declarations cannot be disabled for the XML parser");
			}

			// The schema language must be set for the schema source to be used. Together with
			// setValidating(true), this validates against the XSD rather than a DTD.
			factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
			// calendar.xsd is looked up next to this class. It is the same name the exported root
			// element gives in noNamespaceSchemaLocation.
			factory.setAttribute(JAXP_SCHEMA_SOURCE, calendarXMLHelper.class.getResourceAsStream("calendar.xsd"));

			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(this);

			document = builder.parse(new File(xmlFileName));
			m_logger.info("XML file has been parsed and validated successfully");
			// throw exception if the parser triggered an error or fatal error.
			if (m_parserError)
			{
				// Errors reported through error() do not stop parse, so the latest one is thrown
				// here, and the catch below logs it.
				throw m_parserException;
			}   
		} catch (ParserConfigurationException exception)
		{
			m_logger.severe("ParserConfigurationException caught for \"" + xmlFileName + "\"");                   
			m_logger.log(Level.SEVERE, "ERROR - " + exception, exception);          
            m_logger.severe(exception.getLocalizedMessage());
            document = null;
                               
			throw exception;                
		}
		catch (SAXParseException exception)
		{
            m_logger.severe("SAXParseException caught for \"" + xmlFileName + "\"");
            m_logger.severe(exception.getLocalizedMessage());
            // document is non-null only when parse returned and a recorded error was then thrown.
            // A missing schemaVersion attribute is only logged.
            if(document != null)
            {
                if (!(document.getDocumentElement().hasAttribute("schemaVersion")))
                {
                    m_logger.severe("The XML file did not satisfy the schema, the user might have edited the XML file manually.");
                }
            }
            else
            {
                m_logger.log(Level.SEVERE,"The XML file doesnot contain any valid XML data, the file is blank or invalid");
            }
  			throw exception;  
        }
		catch (SAXException exception)
		{
			m_logger.severe("SAXException caught for \"" + xmlFileName + "\"");
			m_logger.log(Level.SEVERE, "ERROR - " + exception, exception);          
            m_logger.severe(exception.getLocalizedMessage());
            document = null;
                               
			throw exception;
		}
		m_logger.exiting(CLASSNAME, "parseXMLFile");
		return document;

	}

	/**
	 * converts a Document to calendar entries.
	 *
	 * @param document specifies the document that contains the XL representation
	 * @return array of calendarDefinition instances
	 *
	 */
	public CalendarDefinition[] getCalendarEntries(Document document)
	{

		m_logger.entering(CLASSNAME, "getCalendarEntries");
		CalendarDefinition[] calendarEntries =null;
		int index = 0; 

		// get the top level element
		Element rootElement = document.getDocumentElement();
	
		// get all entry nodes
		NodeList nodeList = rootElement.getChildNodes();
		// Sized by all children of the root, including whitespace text nodes, so there is always a
		// slot for each element. The unused tail is dropped below.
		calendarEntries = new CalendarDefinition[nodeList.getLength()];
		for (int count = 0; count < nodeList.getLength(); count++)
		{
			Node node = nodeList.item(count);

			// we only care about elements    
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				// loop through the child nodes
				NodeList childNodes = node.getChildNodes();
				for (int childCount = 0; childCount < childNodes.getLength(); childCount++)
				{
					Node childNode = childNodes.item(childCount);

					// don't care about non-element nodes
					if (childNode.getNodeType() == Node.ELEMENT_NODE)
					{									
						String childNodeName = childNode.getNodeName();
						String childNodeValue = getElementValue(childNode);

						if (childNodeName.equalsIgnoreCase("ID"))
						{
							// A field element met before any ID in the result dereferences a null
							// slot. A second ID replaces the entry. Names are matched ignoring
							// case, and unknown elements are skipped.
							calendarEntries[index] = new CalendarDefinition(childNodeValue);
						}
						else if (childNodeName.equalsIgnoreCase("NAME"))
						{
							calendarEntries[index].setName(childNodeValue);
						}
						else if (childNodeName.equalsIgnoreCase("DESC"))
						{
							calendarEntries[index].setDescription( childNodeValue);
						}
						else if (childNodeName.equalsIgnoreCase("INFO"))
						{
							calendarEntries[index].setInfo(childNodeValue);
						}
						else if (childNodeName.equalsIgnoreCase("TYPE"))
						{
							calendarEntries[index].setType(childNodeValue);
						}
						else if (childNodeName.equalsIgnoreCase("CRONDATA"))
						{
							calendarEntries[index].setData(childNodeValue);
						}
					}
				}

				// created the calendar entry successfully, move to the next one.
				index++;
			}
		}


		// Transfer the contents of the calendarEntries array to a final array.
		CalendarDefinition[] finalCalEntries = new CalendarDefinition[index];
		// An element without an ID leaves a null in the result, because index still advances.
		for(int i=0;i<index;i++)
		{
			finalCalEntries[i]=calendarEntries[i];
		}
		m_logger.exiting(CLASSNAME, "getCalendarEntries");

		return finalCalEntries;

	}


	/**
    * write calendar document contents to specified file.
    *
    * @param document document specifies the document that contains the XL representation
    * @param xmlFileName specifies the XML file
    *
    * @exception AdaptiveException.
	* @exception FileNotFoundException.
    */
	public void writeXMLFile(Document document, String xmlFileName) throws AdaptiveException, FileNotFoundException
	{
		m_logger.entering(CLASSNAME, "writeXMLFile");

		// write the document to a file.
		try
		{
			// write out the DOM tree to a file                   
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// indent-amount is an Apache-namespaced output property; INDENT alone does not set the
			// width.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			// Java's UTF-16 encoder writes a byte-order mark, and the XML declaration names
			// UTF-16, so readers can detect the encoding.
			transformer.setOutputProperty (OutputKeys.ENCODING, "UTF-16");
			
			PrintStream printStream = System.out;
			// A null file name writes to System.out, which is not closed.
			if (xmlFileName != null)
			{
				// FileNotFoundException from opening the file passes to the caller unwrapped.
				printStream = new PrintStream(new FileOutputStream(xmlFileName));
			}
			
			try
			{
				transformer.transform(new DOMSource(document), new StreamResult(printStream));
			}
			finally
			{
				if (xmlFileName != null)
				{
					printStream.close();
				}
			}
		}
		catch (TransformerConfigurationException exception)
		{
			throw new AdaptiveException("Exception caught attempting to write XML document to file", exception);
		}
		catch (TransformerException exception)
		{
			throw new AdaptiveException("Exception caught attempting to write XML document to file", exception);
		}

		m_logger.exiting(CLASSNAME, "writeXMLFile");

	}

	
	/**
	 * gets a element value.
	 *
	 * @param node specifies the node whose value needs to be returned
	 * @return element value as a string
	 */
    public static final String getElementValue (Node node) 
	{
		if ((node != null) && (node.hasChildNodes ()))
		{
			// Returns only the first text child. A null node, an empty element, or one holding
			// only CDATA gives "", since CDATA sections are a different node type.
			for (Node child = node.getFirstChild (); child != null; child = child.getNextSibling ())
			{
				if (child.getNodeType () == Node.TEXT_NODE)
				{
					return (child.getNodeValue ());
				}   
			}   
		}   
		// no text child found, return empty string
		return ""; 
		
	}   

	
	/**
	 * receive notificaion from the XML parser when parsing errors occur
	 *
	 * @param the error that the XML parser encountered.
	 */
	public void error(SAXParseException e)
	{
		m_parserError = true;
        m_parserException = e;
		m_logger.log (Level.SEVERE, "error parsing XML file at line number " + e.getLineNumber() + " column number " + e.getColumnNumber(), e);
	}

	/**
	 * receive notificaion from the XML parser when a fatal parsing error occur
	 *
	 * @param the error information from the parser.
	 */
	public void fatalError(SAXParseException e)
	{
		m_parserError = true;
        m_parserException = e;
		m_logger.log (Level.SEVERE, "FATAL error parsing XML file at line number \"" + e.getLineNumber() + "\" column number \"" + e.getColumnNumber(), e);
	}
	/**
	 * receive notificaion from the XML parser when a parsing warning occur
	 *
	 * @param the warning information from the parser.
	 */
	public void warning(SAXParseException e){
		// Warnings are only logged and do not set m_parserError.
		m_logger.log (Level.WARNING, "XML parser warning  at line number " + e.getLineNumber() + " column number " + e.getColumnNumber(), e);
	}



}
