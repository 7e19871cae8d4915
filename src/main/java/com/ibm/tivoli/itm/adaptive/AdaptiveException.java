package com.ibm.tivoli.itm.adaptive;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AdaptiveException extends Exception
{
   private static final long serialVersionUID = 0L;

   /**
    * The return code of the command to be used as the JVM exit code.
    */
   private int m_returnCode = 0;

   /**
    * The longer explanation of why the error occurred.
    */
   private String m_explanation = null;

   /**
    * The text describing what the user can do to recover from the
    * error.
    */
   private String m_operatorResponse = null;

   /**
    * Creates a new AdaptiveException object without a message.
    */
   protected AdaptiveException() { }

   /**
    * Creates a new AdaptiveException
    */
   protected AdaptiveException (String message, Throwable cause)
   {
      // No return code is given here, so getReturnCode() returns 0. Explanation and operator
      // response stay null.
      super (message, cause);
   }

   /**
    * Creates a new AdaptiveException
    */
   protected AdaptiveException (
      ResourceBundle rb,
      String messageKey,
      Object [] messageArgs,
      int returnCode)
   {
      // When messageArgs is null the bundle text is used as it is, without MessageFormat, so
      // quotes and braces in it are not interpreted. A missing messageKey makes this constructor
      // throw MissingResourceException.
      super (messageArgs != null ?
             MessageFormat.format (rb.getString (messageKey), messageArgs) :
             rb.getString (messageKey));
      // Explanation and operator response are looked up under the same key with suffixes, e.g.
      // "unexpected_error_EXP" and "unexpected_error_OPR".
      setExpAndOpr (rb, messageKey);
      m_returnCode = returnCode;
   }

   /**
    * Creates a new AdaptiveException
    */
   protected AdaptiveException (
      ResourceBundle rb,
      String messageKey,
      Object [] messageArgs,
      int returnCode,
      Throwable cause)
   {
      super (messageArgs != null ?
             MessageFormat.format (rb.getString (messageKey), messageArgs) :
             rb.getString (messageKey), cause);
      setExpAndOpr (rb, messageKey);
      m_returnCode = returnCode;
   }

   /**
    * Creates a new AdaptiveException
    */
   protected AdaptiveException (String message, int returnCode)
   {
       super (message);
       m_returnCode = returnCode;
   }

   /**
    * Creates a new AdaptiveException
    */
   protected AdaptiveException (String message, Throwable cause, int returnCode)
   {
       super (message, cause);
       m_returnCode = returnCode;
   }

   /**
    * Creates a new AdaptiveException
    */
   protected AdaptiveException (Throwable cause, int returnCode)
   {
       super (cause);
       m_returnCode = returnCode;
   }

   /**
    * Returns the return code of the command to be used as the JVM exit code.
    *
    * @return the return code of the command to be used as the JVM exit code.
    */
   protected int getReturnCode ()
   {
      return m_returnCode;
   }

   /**
    * Returns a longer explanation of why the error occurred.
    *
    * @return a longer explanation of why the error occurred.
    */
   protected String getExplanation ()
   {
      return m_explanation;
   }

   /**
    * Returns a description of what the user can do to recover from the error.
    *
    * @return a description of what the user can do to recover from the error.
    */
   protected String getOperatorResponse ()
   {
      return m_operatorResponse;
   }

   /**
    * Sets a longer explanation of why the error occurred.
    */
   protected void setExplanation (String value)
   {
      m_explanation = value;
   }

   /**
    * Sets a description of what the user can do to recover from the error.
    */
   protected void setOperatorResponse (String value)
   {
      m_operatorResponse = value;
   }

   /**
    * Sets the operator response and explanation.
    *
    * @param rb the ResourceBundle from where to find the message.
    * @param messageKey the key associated with the message text.
    */
   private void setExpAndOpr (ResourceBundle rb, String messageKey)
   {
      // Both entries are optional. A missing one leaves its field null and does not stop the other
      // lookup.
      try
      {
         setExplanation (rb.getString (messageKey + "_EXP"));
      }
      catch (MissingResourceException ex) { }
      try
      {
         setOperatorResponse (rb.getString (messageKey + "_OPR"));
      }
      catch (MissingResourceException ex) { }
   }
}
