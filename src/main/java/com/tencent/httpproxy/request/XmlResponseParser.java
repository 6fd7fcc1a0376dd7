/*
 * Parses one XML server reply into a DOM and then answers questions about it by looking up
 * elements by tag name and reading the text of the first match. parse also stores the em and exem
 * values as an error code and a sub code. applyServerTime copies curTime and rand into static
 * fields of ProxyMaintenance, together with the device's elapsed-realtime clock. shouldRetry
 * reports whether the reply carries a positive retry value.
 */
package com.tencent.httpproxy.request;

import android.os.SystemClock;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.tencent.httpproxy.utils.IntParser;

/**
 * Wraps one XML response string. parse() must succeed before the query methods are used, since
 * they read the parsed document directly.
 */
public class XmlResponseParser {
   /**
    * Null until builder.parse succeeds; the query methods dereference it without checking.
    */
   private Document document;
   private String xml = "";
   /**
    * Stays 0 unless parse finds both an em and an exem element; the same holds for subCode.
    */
   private int errorCode = 0;
   private int subCode = 0;

   public XmlResponseParser() {}

   public XmlResponseParser(String xml) {
      this.xml = xml;
   }

   /**
    * Returns false on any exception, including malformed XML and an em or exem element with no
    * text child, whose getFirstChild is null. In that last case document and possibly errorCode
    * are already set even though false is returned.
    */
   public boolean parse() {
      boolean parsed = false;

      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         try {
            // Refuse DOCTYPE declarations so external entities are never resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         } catch (ParserConfigurationException ignored) {
            // The parser does not support this feature
         }
         DocumentBuilder builder = factory.newDocumentBuilder();
         this.document = builder.parse(new InputSource(new StringReader(this.xml)));
         NodeList errorCodes = this.document.getElementsByTagName("em");
         NodeList subCodes = this.document.getElementsByTagName("exem");
         // Both codes are read only when both tags exist, so a reply with em but no exem leaves
         // both codes at 0.
         if(errorCodes.getLength() > 0 && subCodes.getLength() > 0) {
            this.errorCode = IntParser.parseInt(errorCodes.item(0).getFirstChild().getNodeValue(), 0);
            this.subCode = IntParser.parseInt(subCodes.item(0).getFirstChild().getNodeValue(), 0);
         }

         parsed = true;
      } catch (Exception e) {
      }

      return parsed;
   }

   public boolean isSuccess() {
      // Throws NullPointerException if parse() was not called or failed. True only when the first
      // s element's text is exactly "o".
      NodeList states = this.document.getElementsByTagName("s");
      return states.getLength() > 0 ? states.item(0).getFirstChild().getNodeValue().equals("o") : false;
   }

   /**
    * Returns true only for a failed reply (first s is "f") whose first em and first type match the
    * case below. curTime and rand are each copied only if present, while the elapsed-realtime
    * stamp is refreshed whenever that case matches.
    */
   public boolean applyServerTime() {
      NodeList states = this.document.getElementsByTagName("s");
      NodeList errorCodes = this.document.getElementsByTagName("em");
      NodeList types = this.document.getElementsByTagName("type");
      if(states.getLength() > 0 && errorCodes.getLength() > 0 && types.getLength() > 0 && states.item(0).getFirstChild().getNodeValue().equals("f")) {
         int code = IntParser.parseInt(errorCodes.item(0).getFirstChild().getNodeValue(), 0);
         int type = IntParser.parseInt(types.item(0).getFirstChild().getNodeValue(), 0);
         // Error 85 with type -3 carries the server's current time and a random value
         if(code == 85 && type == -3) {
            NodeList curTimes = this.document.getElementsByTagName("curTime");
            if(curTimes.getLength() > 0) {
               ProxyMaintenance.serverTime = IntParser.parseInt(curTimes.item(0).getFirstChild().getNodeValue(), 0);
            }

            NodeList rands = this.document.getElementsByTagName("rand");
            if(rands.getLength() > 0) {
               ProxyMaintenance.serverRandom = rands.item(0).getFirstChild().getNodeValue();
            }

            // Stamped with the device's since-boot clock at the moment the server values were
            // stored.
            ProxyMaintenance.serverTimeElapsedRealtime = SystemClock.elapsedRealtime();
            return true;
         }
      }

      return false;
   }

   /**
    * True only when the first retry element parses to a number above 0; a value of 0 or a missing
    * retry element gives false.
    */
   public boolean shouldRetry() {
      NodeList retries = this.document.getElementsByTagName("retry");
      return retries.getLength() > 0 && IntParser.parseInt(retries.item(0).getFirstChild().getNodeValue(), 0) > 0;
   }

   /**
    * Values captured during parse; they stay 0 if parse never reached the em and exem step.
    */
   public int getErrorCode() {
      return this.errorCode;
   }

   public int getSubCode() {
      return this.subCode;
   }
}
