/*
 * Implements the setoverride command, which sets situation threshold overrides for a managed
 * system. run parses common and command arguments, connects, and checks modify permission. It then
 * takes one of two paths. With -XF, the XML profile is parsed into m_overrides and runXMLImport
 * validates every entry before saving any. Otherwise the -SN, -MS, -PR, -CO and -CE values are
 * validated and saved as one override. Both paths end in setOverride, which merges the new
 * thresholds with those already stored for the situation and node. main and jnimain launch the
 * command and turn errors into a return code.
 */
package com.ibm.tivoli.itm.adaptive;

import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.CalendarHelper;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.model.UserManager;
import candle.fw.util.AffinityHelper;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * setoverride - The main class for the CLI command.
 * 
 */

public class SetOverride extends AdaptiveCommon
{
   private static final long serialVersionUID = 0L;

   
   /**
    * Set by parseArgs only after the XML profile parsed successfully; run uses it to choose
    * runXMLImport over the single-override path.
    */
   private boolean   m_usingXML          = false;
   /**
    * Set by -FO; when true, both paths skip the yes/no confirmation prompt and save directly.
    */
   private boolean   m_force             = false;

   private String    m_msn;
   
   /**
    * Holds the -XF path; an empty string means command-line mode, so -SN, -MS and -PR become
    * mandatory.
    */
   private String    m_xmlFile;
   private String    m_calEntry;
   /**
    * Filled by parseMultipleParameters for -PR and -CO respectively; parseArgs uses their sizes to
    * reject mixing them with -XF.
    */
   private ArrayList m_predicateArgs;
   private ArrayList m_conditionArgs;
   /**
    * Keys are the distinct calendar names seen in threshold elements, with null values; it is
    * created only in parseXMLFileIntoParams, so only the XML path may read it.
    */
   private HashMap   m_xmlCalEntries;

   /**
    * One PropertySet per child element of each situation in the XML file, in document order;
    * runXMLImport walks it twice, first to validate and then to save.
    */
   private ArrayList m_overrides;
   
   /**
    * Static, yet assigned in the constructor; setOverride passes it to the logger's entering and
    * exiting calls.
    */
   private static String CLASSNAME;
   
   
   
   /**
    * The defaults leave every required argument empty, so the checks at the end of parseArgs fail
    * unless the matching flag was given.
    */
   public SetOverride()
   {
      CLASSNAME = SetOverride.class.getName();
      
      m_hostName = "localhost";
      m_loginUID = "";
      m_loginPwd = "";
      m_sitName  = "";
      m_sitNameArg = "";
      
      m_xmlFile = "";
      m_calEntry = "";
      
      m_predicateArgs = new ArrayList();
      m_conditionArgs = new ArrayList();
      
      m_overrides = new ArrayList();
   }

   /**
    * private method to process SetOverride specific arguments.
    */   
   private void parseArgs(String[] args) throws AdaptiveException
   {
      // Each flag that takes a value checks that a following token exists and then advances i past
      // it. For example, "-SN Sit1 -MS n1 -PR x" sets the situation to Sit1 and the system to n1,
      // then hands index 4 to parseMultipleParameters. Tokens not matched here are skipped by this
      // loop.
      int i;
      for (i = 0; i < args.length; i++)
      {
         if (args[i].equals("-SN"))      //  Situation name
         {
            // args.length < i + 2 means the flag is the last token, with no value after it. For
            // example, with args of length 3 and -SN at index 2, 3 < 4 holds and the call fails.
            if (args.length < (i + 2)) 
               throw new IllegalArgumentException("Invalid situation name argument");
            
            m_sitNameArg = args[i + 1];
            m_sitNameArg = m_sitNameArg.trim();
            ++i;
         }
         else if (args[i].equals("-CE"))  // Calendar Entry
         {
            if (args.length < (i + 2))
               throw new IllegalArgumentException("Invalid calendar entry argument");
            
            m_calEntry = args[i+1].trim();
            ++i;
         }
         else if (args[i].equals("-MS"))  // Managed System Name
         {
            if (args.length < (i +2))
               throw new IllegalArgumentException("Invalid managed system name argument");
            
            m_msn = args[i+1];
            m_msn = m_msn.trim();
            ++i;
         }
         else if (args[i].equals("-XF"))   //  XML Profile File
         {
            if (args.length < (i + 2))
               throw new IllegalArgumentException("Invalid xml file argument");
            
            m_xmlFile = args[i + 1];
            m_xmlFile = m_xmlFile.trim();
            ++i;
         }
         else if (args[i].equals("-PR"))  // Predicate
         {
            if (args.length < (i + 2))
               throw new IllegalArgumentException("Invalid arguments for predicate parameter");
            
            // parseMultipleParameters receives the flag's index and fills the list; this loop
            // itself advances only one extra position afterwards.
            parseMultipleParameters(args, i, m_predicateArgs);
           ++i;
         }
         else if (args[i].equals("-CO"))   //  Conditions
         {
            if (args.length < (i + 2))
               throw new IllegalArgumentException("Invalid arguments for condition parameter");
            
            parseMultipleParameters(args, i, m_conditionArgs);
           ++i;
        }
         else if (args[i].equals("-FO"))  //  Force
         {
            m_force = true;
         }
      }
      
      // XML mode is exclusive: any situation, system, predicate or condition value given alongside
      // -XF is rejected before the file is read. -CE and -FO are not part of this check.
      if (m_xmlFile != null && m_xmlFile.length() > 0)
      {
         if ((m_sitNameArg != null && m_sitNameArg.length() > 0) || 
             (m_msn        != null && m_msn.length()        > 0) ||
             (m_predicateArgs != null && m_predicateArgs.size() > 0) ||
             (m_conditionArgs != null && m_conditionArgs.size() > 0))
         {
            throw new IllegalArgumentException("-XF cannot be used with -SN, -MS, -CO, or -PR");
         }
         
         // The file is parsed here, during argument parsing, so malformed XML is reported before
         // any connection is attempted. m_usingXML is set only if parsing did not throw.
         parseXMLFileIntoParams(m_xmlFile);
         m_usingXML = true;
      }
      else
      {
         // Without -XF, the situation, managed system and at least one predicate are required. A
         // condition (-CO) and a calendar entry (-CE) stay optional.
         if ((m_sitNameArg == null) || (m_sitNameArg.length() == 0))
            throw new IllegalArgumentException("-SN (Situation name) is a required argument");
         
         if ((m_msn == null) || (m_msn.length() == 0))
            throw new IllegalArgumentException("\"-MS\" (managed system name) is a required argument");
         
         if ((m_predicateArgs == null) || (m_predicateArgs.size() == 0))
            throw new IllegalArgumentException("\"-PR\" (predicate ...) is a required argument");
      }
   }
   
   
   
   /**
    * Copies a threshold element's column, operator and value into -17017, -17018 and -17019. A
    * non-empty calendar attribute is stored under -17048, which runXMLImport later reads back as
    * that threshold's calendar entry name. getAttribute yields the empty string for absent
    * attributes, so a missing calendar adds nothing.
    */
   private PropertySet parseThresholdElement(Element elem)
   {
      PropertySet ps = new PropertySet();
      String cal = elem.getAttribute("calendar");
      if (cal != null && cal.length() > 0)
      {
         // Recording the name here lets runXMLImport validate every calendar once, before any
         // override is touched; repeated names collapse into one map key.
         m_xmlCalEntries.put(cal, null);
         ps.putProperty("-17048", cal);
      }
      
      ps.putProperty("-17017", elem.getAttribute("column"));
      ps.putProperty("-17018", elem.getAttribute("operator"));
      ps.putProperty("-17019", elem.getAttribute("value"));
      return ps;
   }
   
   
   /**
    * A key element carries only a column and a value; no operator is stored for it.
    */
   private PropertySet parseKeyElement(Element elem)
   {
      PropertySet ps = new PropertySet();
      ps.putProperty("-17017", elem.getAttribute("column"));
      ps.putProperty("-17019", elem.getAttribute("value"));
      return ps;
   }
   
   
   
   private void parseXMLFileIntoParams(String strXMLFile) throws AdaptiveException
   {
      // The absolute path is computed up front so every error message names the same full path,
      // whatever kind of failure occurs.
      String absoluteXMLFileName = new File(strXMLFile).getAbsolutePath();
      try
      {
         XmlFileUtil xfu = new XmlFileUtil(m_logger);
         // The document is checked against the bundled adaptive_cli_override.xsd resource, so
         // shape errors surface as SAX exceptions in the handlers below.
         Document dom = xfu.parseXML(strXMLFile, SetOverride.class.getResourceAsStream("adaptive_cli_override.xsd"), true);

         // Created fresh on each parse; parseThresholdElement writes into it, so it must exist
         // before the loop runs.
         m_xmlCalEntries = new HashMap();
         
         Element docEl = dom.getDocumentElement();
         // getElementsByTagName returns situation elements at any depth below the root, in
         // document order.
         NodeList sitElems = docEl.getElementsByTagName("situation");
         for (int i = 0; i < sitElems.getLength(); ++i)
         {
            Element sit = (Element)sitElems.item(i);

            String name = sit.getAttribute("name");
            String node = sit.getAttribute("node");
            
            // Each child element yielded for a situation becomes one entry in m_overrides. That
            // entry is tagged with the situation name under SITUATION and the node attribute under
            // -17049a, both of which runXMLImport reads back.
            Iterator elems = xfu.ChildElementIterator(sit);
            while (elems.hasNext())
            {
               Element elem = (Element)elems.next();
               PropertySet ps = parseSitOverrideToPropertySet(elem);
               ps.putProperty("SITUATION", name);
               ps.putProperty("-17049a", node);
               
               m_overrides.add(ps);
            }
         }
      }
      catch (SAXParseException e)
      {
         // Both SAX cases map to import_bad_xml with RC_INPUT_ERROR, so schema violations and
         // unreadable markup give the user the same message.
         throw new AdaptiveException(m_commandMsgs, "import_bad_xml", new Object[] { absoluteXMLFileName, m_loggingDir }, RC_INPUT_ERROR, e);
      }
      catch (SAXException e)
      {
         throw new AdaptiveException(m_commandMsgs, "import_bad_xml", new Object[] { absoluteXMLFileName, m_loggingDir }, RC_INPUT_ERROR, e);
      }
      catch(FileNotFoundException fnfe)
      {
         // FileNotFoundException is caught before IOException because it is a subclass; reversed,
         // this handler could never run.
         throw new AdaptiveException(m_commandMsgs, "file_not_found_error", new Object[] { absoluteXMLFileName }, RC_INPUT_ERROR, fnfe);
      }
      catch(IOException ioe)
      {
         throw new AdaptiveException(m_commandMsgs, "import_io_error", new Object[] { absoluteXMLFileName, m_loggingDir }, RC_INPUT_ERROR, ioe);
      }
      catch (ParserConfigurationException pce)
      {
         // A parser that cannot be configured is not an input problem, so it uses the common
         // unexpected_error message and RC_UNKNOWN.
         throw new AdaptiveException(m_commonMsgs, "unexpected_error", new Object[] { m_loggingDir }, RC_UNKNOWN, pce);
      }
   }

   
   /**
    * Returns a PropertySet holding threshold sets under -17047 and, for key elements only, key
    * sets under -17044. For default and threshold elements -17044 is never set, so runXMLImport
    * sees null there. Any other tag name yields just an empty -17047 list.
    */
   private PropertySet parseSitOverrideToPropertySet(Element elem)
   {
      PropertySet results = new PropertySet();
      ArrayList overridePredicates = new ArrayList();
      ArrayList pdtPredicates = new ArrayList();
      
      if (elem.getTagName().equals("key"))
      {
         // The key element itself comes first, then every key element nested anywhere inside it.
         // For example, a key containing one nested key gives two condition sets.
         overridePredicates.add(parseKeyElement(elem));
         
         NodeList overElems = elem.getElementsByTagName("key");
         if (overElems != null)
         {
            for (int i = 0; i < overElems.getLength(); ++i)
            {
               overridePredicates.add(parseKeyElement((Element)overElems.item(i)));
            }
         }
         
         results.putProperty("-17044", overridePredicates);         

         // Thresholds are collected from any depth under the key, so a threshold inside a nested
         // key also joins this override.
         NodeList threElems = elem.getElementsByTagName("threshold");
         for (int i = 0; i < threElems.getLength(); ++i)
            pdtPredicates.add(parseThresholdElement((Element)threElems.item(i)));
         
      }
      else if (elem.getTagName().equals("default"))
      {
         // no override predicates
         
         NodeList threElems = elem.getElementsByTagName("threshold");
         for (int i = 0; i < threElems.getLength(); ++i)
            pdtPredicates.add(parseThresholdElement((Element)threElems.item(i)));
      }
      else if (elem.getTagName().equals("threshold"))
      {
         // no override predicates
         pdtPredicates.add(parseThresholdElement(elem));
      }
      
      // Always present, even when empty, so later code can read its size without a null check.
      results.putProperty("-17047", pdtPredicates);
      
      return results;
   }
   
   /**
    * Parse the command args, validate parameters, then call setOverride()
    * if "force" was specified, or prompt to ask if the override should
    * be set. The outcome is stored in m_returnCode.
    * @param args Array of command line arguments
    */
   private void run(String[] args)
   {
      // Cleared before connecting; the override logic runs only if the user is non-null after
      // initializeAndConnect and the permission check. Otherwise run ends with whatever return
      // code was already set.
      m_loginUser = null;

      try
      {
         // The command's message bundle is loaded first, because every AdaptiveException raised
         // later formats its text from it.
         m_commandMsgs = PropertyResourceBundle.getBundle(RESBUNDLE_SET_OVERRIDE, Locale.getDefault());
         
         // The order matters: arguments are parsed before connecting, so argument and XML errors
         // need no server, and permissions are checked before anything is read or written.
         parseCommonArgs(args);    // May throw an AdaptiveException
         parseArgs(args);
         initializeAndConnect(); // May throw an AdaptiveException
         assertSitModifyPermissions(); //  May throw an AdaptiveException
         
         if (m_loginUser != null)
         {
            UserManager.setCurrentUser(m_loginUser);
            
            if (m_usingXML)
               runXMLImport();
            else
            {
               // Loading the model validates the -SN value; the short name returned next is the
               // one passed to setOverride and shown in the success message.
               PBasedModel sitModel = getSituationObject(m_sitNameArg); // May throw an AdaptiveException
               // Resolve the short situation name used for the override
               m_sitName = getSituationShortName(m_sitNameArg);
               
               // The affinity maps are loaded before isSituationOverridable is called on the
               // model.
               Affinity.loadApplicationMap( 
                                AffinityHelper.createAffinityDataDict(), 
                                AffinityHelper.createAffinitySymbolDict(), 
                                AffinityHelper.createAffinityMapDict());

               // check if the situation is OK to use with SetOverride command.
               if (!SituationOverrideHelper.isSituationOverridable(sitModel))
                  throw new AdaptiveException(m_commonMsgs, "sit_not_overrideable", new Object[] { m_sitNameArg }, RC_INPUT_ERROR);
               
               // Node and distribution checks come before predicate parsing, so an unusable target
               // fails before the user is asked to confirm.
               if (!isOverrideableNode(m_msn))
                  throw new AdaptiveException(m_commonMsgs, "node_not_overrideable", new Object[] { m_msn}, RC_INVALID_OBJECT);
               
               assertSitIsDistributedToSystem(m_msn, m_sitNameArg, sitModel);
               
               //  check that the calendar entry is valid
               if (m_calEntry.length() > 0)
                  validateCalendarEntries(m_calEntry);
               
               // Stays empty when no -CO was given; setOverride then treats the override as having
               // no key conditions of its own.
               ArrayList keySets = new ArrayList();
               
               if (m_conditionArgs != null && !m_conditionArgs.isEmpty())
               {
                  // Process & validate the conditions
                  convertConditionArgsToPropertySets(m_conditionArgs, keySets);
                  m_logger.info("Condition property sets:\n" + keySets);
               }
                  
               // A local copy lets the prompt answer decide the save without changing m_force.
               boolean bForce = m_force;
               
               // Process & validate the predicates
               ArrayList pdtSets = new ArrayList();
               convertPredicateArgsToPropertySets(m_predicateArgs, pdtSets, m_sitName, sitModel);
               m_logger.info("Predicate property sets:\n" + pdtSets);
               
               // Check that the value for the predicate fits with the range
               for (int i = 0; i < pdtSets.size(); ++i)
               {
                  PropertySet ps = (PropertySet)pdtSets.get(i);
                  // Each predicate's value is checked against its attribute's allowed range before
                  // any prompt or save.
                  assertThresholdValueIsWithinRange((String)ps.getProperty("-17019"), (String)ps.getProperty("-17017"), m_msn, m_sitNameArg);
               }
      
               // An empty -CE becomes null, which setOverride reads as "no calendar", giving a
               // calendar name length of 0.
               String cal = null;
               if (m_calEntry.length() > 0)
                  cal = m_calEntry;


                  
               // Without -FO, the planned override is shown and saved only if getUserConfirmation
               // returns true; a refusal ends run without saving and without an error.
               if (!bForce) // Prompt for confirmation if bForce is not true
               {
                  System.out.println(MessageFormat.format(m_commandMsgs.getString("set_confirmation_prompt"), new Object[] { m_sitNameArg, m_msn }));
                  System.out.println();
                  displayPredicatesAndConditions(keySets, pdtSets, cal);
                  System.out.print("\n " + m_displayMsgs.getString("confirmationPrompt"));
                  bForce = getUserConfirmation(); // will be true if user responds y or yes
               }
               if (bForce)
               {
                  // A false return from setOverride becomes an unexpected_error with RC_UNKNOWN;
                  // the success text and the predicates are printed only after a true return.
                  if (!setOverride(m_sitName, m_msn, cal, pdtSets, keySets))
                  {
                     m_logger.severe("ERROR setoverride operation failed - check AdaptiveMonitoringCLI_KCJRAS1.LOG log file.");
                     throw new AdaptiveException(m_commonMsgs, "unexpected_error", new Object[] { m_loggingDir }, RC_UNKNOWN);
                  }
                  
                  System.out.println(MessageFormat.format(m_commandMsgs.getString("override_success"), new Object[] { m_sitName, m_msn }));
                  System.out.println();
                  displayPredicatesAndConditions(keySets, pdtSets, cal);
               }
            }
         } // if (m_loginUser != null)
      }
      catch (AdaptiveException exmsg) // Catches AdaptiveException, which gives user standard messages
      {
         // Expected failures carry their own message key and return code;
         // displayAdaptiveExceptionMsg shows the message and returns the code stored in
         // m_returnCode.
         m_returnCode = displayAdaptiveExceptionMsg(exmsg);
      }
      catch (Throwable exc) // Catch any unexpected error for us to log
      {
         m_logger.log(Level.SEVERE, "An unexpected error has occured, throwable caught in run() method", exc);
         // Anything else is logged with its stack trace, then wrapped as unexpected_error with
         // RC_UNKNOWN so the user still gets a standard message.
         m_returnCode = displayAdaptiveExceptionMsg( new AdaptiveException(m_commonMsgs, "unexpected_error", new Object[] { m_loggingDir }, RC_UNKNOWN, exc) );
      }
      finally
      {
         // Logging shutdown runs on success and on every failure alike.
         terminateKCJRAS1Logging();
      }
   }
   
   
   
   private void runXMLImport() throws AdaptiveException
   {

      //  check that the calendar entries exist - abort if not
      if (m_xmlCalEntries.size() > 0)
         validateCalendarEntries(m_xmlCalEntries);
      
      // Works in two passes over m_overrides. The first validates every entry and rewrites its
      // property sets in place, so one bad entry aborts before anything is saved. The second saves
      // each entry, asking for confirmation per entry unless -FO was given.
      boolean bForce = m_force;
      
      // Validate overrides, both PDT and otherwise
      ArrayList validSituations = new ArrayList();
      // Overridability and node checks run once per distinct situation short name and node name,
      // via these lists; the distribution check still runs for every entry.
      ArrayList validNodes = new ArrayList();
      for (int i = 0; i < m_overrides.size(); ++i)
      {
         PropertySet override = (PropertySet)m_overrides.get(i); 
         m_logger.info("validating override " + override);

         // reset situation model references
         m_situationObject = null;
         // Both cached situation fields are cleared so that the following getSituationObject call
         // works on this entry's situation rather than a previous one.
         m_situationFormula = null;
         
         m_sitNameArg = (String)override.getProperty("SITUATION");
         PBasedModel sitModel = getSituationObject(m_sitNameArg); // May throw an AdaptiveException
         // Resolve the short situation name used for the override
         m_sitName = getSituationShortName(m_sitNameArg);
         
         String nodeName = (String)override.getProperty("-17049a");
         
         ArrayList overridePredicates = (ArrayList)override.getProperty("-17044");
         ArrayList pdtPredicates = (ArrayList)override.getProperty("-17047");
         
         if (!validSituations.contains(m_sitName))
         {
            Affinity.loadApplicationMap( 
                     AffinityHelper.createAffinityDataDict(), 
                     AffinityHelper.createAffinitySymbolDict(), 
                     AffinityHelper.createAffinityMapDict());

            // check if the situation is OK to use with SetOverride command.
            if (!SituationOverrideHelper.isSituationOverridable(sitModel))
               throw new AdaptiveException(m_commonMsgs, "sit_not_overrideable", new Object[] { m_sitNameArg }, RC_INPUT_ERROR);
            
            validSituations.add(m_sitName);
         }
         
         if (!validNodes.contains(nodeName))
         {
            if (!isOverrideableNode(nodeName))
               throw new AdaptiveException(m_commonMsgs, "node_not_overrideable", new Object[] { nodeName }, RC_INVALID_OBJECT);
            
            validNodes.add(nodeName);
         }
         
         assertSitIsDistributedToSystem(nodeName, m_sitName, sitModel);
         
   
         // ---------------------------------------------------------------------
         // Process & validate the conditions
         // ---------------------------------------------------------------------
         if (overridePredicates != null && !overridePredicates.isEmpty())
         {
            // Each condition's column is replaced by the validated attribute name, and its
            // attribute key (-16003) and single-line description (-16009) are added; setOverride
            // and the display rely on these.
            for (int j = 0; j < overridePredicates.size(); ++j)
            {
               PropertySet ps = (PropertySet)overridePredicates.get(j); 
   
               ArrayList attrNames = new ArrayList();
               ArrayList attrDescs = new ArrayList();
               ArrayList attrKeys = new ArrayList();
               
               // The attribute lists are rebuilt for every condition, so each lookup sees only the
               // current situation's attributes.
               getConditionAttributes(m_sitName, attrNames, attrDescs, attrKeys);
         
               String attrName = validateAndConvertAttributeName((String)ps.getProperty("-17017"), 
                                                                attrNames, attrDescs, attrKeys, false);
               Attribute attr = Attribute.getAttribute(attrName);
               String key = (String)attr.getProperty("-16003");
               // Newlines in the description become spaces so the confirmation output stays on one
               // line per item.
               String desc = ((String)attr.getProperty("-16009")).replace('\n', ' ');
               
               ps.putProperty("-17017", attrName);
               ps.putProperty("-16003", key);
               ps.putProperty("-16009", desc);
            }
         }
   
         
         // ---------------------------------------------------------------------
         // Process & validate the predicates
         // ---------------------------------------------------------------------
         for (int j = 0; j < pdtPredicates.size(); ++j)
         {
            PropertySet ps = (PropertySet)pdtPredicates.get(j); 

            ArrayList attrNames = new ArrayList();
            ArrayList attrDescs = new ArrayList();
            ArrayList attrKeys = new ArrayList();
            
            getSituationAttributes(m_sitName, attrNames, attrDescs, attrKeys);
            
            String attr = (String)ps.getProperty("-17017");
            String operator = (String)ps.getProperty("-17018");
            String value = (String)ps.getProperty("-17019");
            
            String attrName = validateAndConvertAttributeName(attr, attrNames, attrDescs, attrKeys, true);
            Attribute thisAttr = Attribute.getAttribute(attrName);
            String key = (String)thisAttr.getProperty("-16003");
            String desc = ((String)thisAttr.getProperty("-16009")).replace('\n', ' ');
            
            // This checks that the value for the predicate fits within the range
            assertThresholdValueIsWithinRange(value, thisAttr, nodeName, m_sitNameArg);
   
            // Builds the text searched for in the situation's -17007a property. For example,
            // attribute name A and operator GT give "*VALUE A *GT ". Validation fails unless that
            // text is found after position 0.
            String formulaTerm = "*VALUE " + attrName + " *" + operator + " ";
            // check that the operator is valid for the attr specified
            if (((String)sitModel.getProperty("-17007a")).indexOf(formulaTerm) <= 0)
            {
               String predicate = attr + " " + operator + " " + value;
               m_logger.severe("ERROR - predicate specified in threshold element in XML is invalid because operator " + operator + "is in valid for attr " + attr);
               throw new AdaptiveException(m_commonMsgs, "invalid_predicate_oper", new Object[] {predicate, m_sitNameArg}, RC_INPUT_ERROR);
            }
            
            // The same rewrite as for conditions: validated name, attribute key and description
            // are stored in the threshold set that pass two will save.
            ps.putProperty("-17017", attrName);
            ps.putProperty("-16003", key);
            ps.putProperty("-16009", desc);
         }
         
         m_logger.info("situation override validation successful");
      }
      
      // Once ALL overrides have been validated, set them.
      for (int i = 0; i < m_overrides.size(); ++i)
      {
         // Pass two reads the property sets already rewritten by pass one.
         PropertySet override = (PropertySet)m_overrides.get(i); 
         
         m_logger.info("setting override " + override);
         
         m_sitNameArg = (String)override.getProperty("SITUATION");
         // Called again only to reload the situation for this entry; its return value is not
         // needed here.
         getSituationObject(m_sitNameArg); // May throw an AdaptiveException
         // Resolve the short situation name used for the override
         m_sitName = getSituationShortName(m_sitNameArg);
         
         String nodeName = (String)override.getProperty("-17049a");
         
         ArrayList keySets = (ArrayList)override.getProperty("-17044");
         ArrayList pdtSets = (ArrayList)override.getProperty("-17047");
         
                     
         // ---------------------------------------------------------------------
         // Set the overrides
         // ---------------------------------------------------------------------
            
         boolean bConfirm = bForce;
         
         // One prompt covers all thresholds of this entry. Each threshold is printed separately,
         // with its own calendar entry next to the shared conditions.
         if (!bConfirm) // Prompt for confirmation if bForce is not true
         {
            System.out.println();
            System.out.println(MessageFormat.format(m_commandMsgs.getString("set_confirmation_prompt"), new Object[] { m_sitNameArg, nodeName }));
            
            // display the predicates and associated info, one at a time
            for (int j = 0; j < pdtSets.size(); ++j)
            {
               ArrayList single = new ArrayList();
               PropertySet ps = (PropertySet)pdtSets.get(j);
               single.add(ps);
               
               displayPredicatesAndConditions(keySets, single, (String)ps.getProperty("-17048"));
               System.out.println();
            }
            
            System.out.print(m_displayMsgs.getString("confirmationPrompt"));
            bConfirm = getUserConfirmation(); // will be true if user responds y or yes
         }
         else
         {
            System.out.println();
         }
         
         if (bConfirm)
         {       
            // Each threshold is saved as its own override; no rollback is
            // attempted if a later one fails.
            for (int j = 0; j < pdtSets.size(); ++j)
            {
               // Each threshold is saved in its own setOverride call, with a one-element list and
               // its own calendar. For example, two thresholds with calendars X and Y become two
               // saves. The shared keySets are passed each time; setOverride rewrites -17017 in
               // them to their -16003 value, which gives the same result on every repeated call.
               ArrayList single = new ArrayList();
               PropertySet ps = (PropertySet)pdtSets.get(j);
               
               String cal = (String)ps.getProperty("-17048");
               single.add(ps);
               
               if (!setOverride(m_sitName, nodeName, cal, single, keySets))
               {
                  m_logger.severe("ERROR setoverride operation failed - check AdaptiveMonitoringCLI_KCJRAS1.LOG log file.");
                  throw new AdaptiveException(m_commonMsgs, "unexpected_error", new Object[] { m_loggingDir }, RC_UNKNOWN);
               }
   
               // The blank line separates consecutive success messages without adding one before
               // the first.
               if (j > 0)
               {
                  System.out.println();
               }
               System.out.println(MessageFormat.format(m_commandMsgs.getString("override_success"), new Object[] { m_sitNameArg, nodeName }));
            
               displayPredicatesAndConditions(keySets, single, cal);
            }
         }
      }
   }
   
   
   
   
   /**
    * setOverride, this will actually complete the override operation.
    * @param sitName
    * @param nodeID
    * @param cal
    * @param pdtSets
    * @param keySets
    * @return true if the override was saved, false otherwise.
    * @throws AdaptiveException
    */
   protected boolean setOverride(String sitName, String nodeID, String cal,
                                 ArrayList pdtSets, ArrayList keySets) throws AdaptiveException
   {
      // Builds a new override from pdtSets and keySets, then merges it with the overrides already
      // stored for sitName and nodeID. Note that it modifies the passed PropertySets in place. It
      // returns the result of saveSituationOverride.
      m_logger.entering(CLASSNAME, "setOverride", new Object[] { sitName, nodeID, cal, pdtSets, keySets });
      boolean bHaveOvers = false;
      
      bHaveOvers = (keySets != null && keySets.size() > 0);
      final String key = FW_Utility.makeUUID(sitName, null);

      PropertySet newOverride;
      Array curOverrides;
      int keyVectorSize, k, specVectorSize, calendarEntryNameLength;

      String calendarId;
      
      // Null lists count as size 0, so a null keySets adds no key vector and a null pdtSets adds
      // no thresholds.
      keyVectorSize       = (keySets != null) ? keySets.size() : 0;
      specVectorSize      = (pdtSets != null) ? pdtSets.size() : 0;
      calendarEntryNameLength   = (cal != null) ? cal.length () : 0;
      calendarId          = null;
      if (calendarEntryNameLength > 0)
      {
         // A calendar name is turned into its id only when non-empty; otherwise calendarId stays
         // null and the thresholds keep whatever -17048 value they already hold.
         calendarId = CalendarHelper.getCalendarIdForName(cal);
      }
      
      // Load the existing overrides for this situation and node; an override
      // with the same calendar entry (or no calendar entry) is replaced by
      // the new one, otherwise a new one is added.
      curOverrides = restoreAndConvertOverrides (sitName, nodeID);
      
      // Remove the current threshold with same schedule, if there's any match.
      int indexToExclude = getMatchingOverrideIndex (curOverrides, calendarId, pdtSets, keySets, false);
      // getMatchingOverrideIndex returns a negative value when nothing matches. For example, an
      // index of 0 on [A, B] leaves [B], and the new override is appended later to give [B, new].
      if (indexToExclude >= 0) curOverrides.remove(indexToExclude);
      
      if (!bHaveOvers)
      {
         // Loop through thresholds. If a previous threshold has overrides on it, then we have to
         // leave the formula in the original format
         for( k=0; k < curOverrides.size(); k++ )
         {
            // Even without new conditions, bHaveOvers turns true if any remaining stored override
            // has a non-empty -17044 key array. The loop stops at the first one found.
            Array keys = (Array)((PropertySet)curOverrides.at (k)).getProperty("-17044");
            if (keys != null && keys.size() > 0)
            {
               bHaveOvers = true;
               break;
            }
         }
      }
      // End of getting override/PDT details
      
      // process the parameters
      newOverride = new PropertySet ();
      PropertySet thisPS;
      Array pdtVector = new Array();
      Array keyVector = new Array();
            
      // Add the currently requested PDT
      for (k = 0; k < specVectorSize; k++)
      {
         thisPS = (PropertySet)pdtSets.get(k);
         // The NAME slot (-17017) is overwritten with the attribute key that runXMLImport and the
         // predicate conversion stored under -16003.
         thisPS.putProperty("-17017", thisPS.getProperty ("-16003"));  // move KEY to NAME
         if (calendarId != null)
         {
            thisPS.putProperty("-17048", calendarId);
         }
         pdtVector.add(thisPS);
      }
      // The thresholds are stored as a JGL Array because the stored overrides read back from
      // restoreAndConvertOverrides are Arrays too.
      newOverride.putProperty("-17047", pdtVector);
               
      for (k = 0; k < keyVectorSize; k++)
      { 
         thisPS = (PropertySet)keySets.get(k);
         thisPS.putProperty("-17017", thisPS.getProperty("-16003"));
         keyVector.add(thisPS);
      }
      
      // -17044 is set only when there are conditions, matching the size check that the bHaveOvers
      // loop applies to stored overrides.
      if (keyVectorSize > 0)
      {
         newOverride.putProperty("-17044", keyVector);
      }
      
      newOverride.putProperty ("-1020", key);

      // Now newOverride is a new-style replacement for current + new. All new-style can now be folded in.
      curOverrides.add(newOverride);      
      
      // One last pass to rebuild the combined arrays
      PropertySet overridePropertySet = createOverrideSavePropertySet (sitName, curOverrides, bHaveOvers);
      // The same key is stamped on the combined set and passed to saveSituationOverride, so both
      // agree on one identifier.
      overridePropertySet.putProperty ("-1020", key);
       
      overridePropertySet.putProperty("SITUATION", sitName);
      
      boolean r = SituationOverrideHelper.saveSituationOverride(sitName, nodeID, key, overridePropertySet);
      
      m_logger.exiting(CLASSNAME, "setOverride", Boolean.valueOf(r));
      return r;
   }
   
   
   
   /**
    * main method for setoverride command, only print error messages to console/stderr in the case
    * of JNI launch error.
    * 
    * @param args command line arguments
    */
   
   public static void main(String[] args)
   {
      // The process exit status is the return code computed by jnimain.
      System.exit(jnimain(args));
   }
   
   /**
    * Entry point that returns the code instead of exiting. Errors met while loading classes or
    * initializing are reported here as unexpected_error on stderr, with RC_UNKNOWN.
    */
   public static int jnimain(String[] args)
   {
      try
      {  
         // m_returnCode is static, so it is reset before each run; otherwise a previous call's
         // failure code could be returned.
         m_returnCode = RC_SUCCESS;
         new SetOverride().run(args);
      }
      catch (ExceptionInInitializerError eiie)
      {
         // Logging may itself be broken when initialization failed, so the log call sits inside
         // its own try and the stderr message is printed either way.
         String uE_Message = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), new Object[]{m_loggingDir});
         try {
            m_logger.log(Level.SEVERE, "Initialization failed. There may be problem with the jar files in the system.");
         } catch (Exception ex)
         {
            // nothing, at least try...
         }
         System.err.println(uE_Message);
         m_returnCode = RC_UNKNOWN;
      }
      catch (SecurityException se)
      {
         String uE_Message = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), new Object[]{m_loggingDir});
         try {
            m_logger.log(Level.SEVERE, "Security Exception occured. There may be problem with the Jar files in the system.");
         } catch (Exception ex)
         {
            // nothing, at least try...
         }
         System.err.println(uE_Message);   
         m_returnCode = RC_UNKNOWN;
      }
      catch (NoClassDefFoundError ncde)
      {
         String uE_Message = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), new Object[]{m_loggingDir});
         System.err.println(uE_Message);
         m_returnCode = RC_UNKNOWN;
      }
      catch (NoSuchMethodError nsme)
      {
         String uE_Message = MessageFormat.format(m_commonMsgs.getString("unexpected_error"), new Object[]{m_loggingDir});
         System.err.println(uE_Message);
         m_returnCode = RC_UNKNOWN;
      }
      
      // Holds RC_SUCCESS unless run or one of these handlers stored a failure code.
      return m_returnCode;
   }
}
