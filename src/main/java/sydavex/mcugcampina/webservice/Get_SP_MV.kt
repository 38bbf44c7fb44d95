/*
 * get_sp clears both fields, posts one SOAP envelope built from its seven arguments in a fixed
 * order, and parses the reply as XML. The reply comes from the error stream when the status is 400
 * or more. A faultstring wins over the status, so a fault sent with status 500 yields its own
 * text. Only a reply with no fault and a status below 400 reaches SetHasil, which subclasses
 * override to split the result.
 */
package sydavex.mcugcampina.webservice

import java.net.HttpURLConnection
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

import sydavex.mcugcampina.clsumum.config

/**
 * Calls the stored-procedure operation get_sp of the SOAP (ASMX) web service at config.UrlDefault.
 * On success iHasil holds the result record and iErrMsg is null; otherwise iErrMsg holds the SOAP
 * fault, the HTTP error or the exception.
 */
open class Get_SP_MV {
    var iHasil: String? = null
    var iErrMsg: String? = null

    fun get_sp(iServer: String, iMode: String, iUser: String, iData: String, iSp: String, iType: String, iKey: String) {
        // Cleared first so that a reused object does not keep the outcome of an earlier call.
        iHasil = null
        iErrMsg = null
        try {
            val aArgs = listOf("server" to iServer, "mode" to iMode, "user" to iUser, "data" to iData,
                    "sp" to iSp, "type" to iType, "key" to iKey)
            val aBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                    "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" +
                    "<get_sp xmlns=\"" + NAMESPACE + "\">" +
                    aArgs.joinToString("") { "<" + it.first + ">" + escape(it.second) + "</" + it.first + ">" } +
                    "</get_sp></soap:Body></soap:Envelope>"
            val aConn = URL(config.UrlDefault).openConnection() as HttpURLConnection
            aConn.requestMethod = "POST"
            aConn.doOutput = true
            aConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8")
            aConn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "get_sp\"")
            aConn.outputStream.use { it.write(aBody.toByteArray(Charsets.UTF_8)) }

            val aCode = aConn.responseCode
            // A body that is not XML, is empty or is missing gives null here instead of an
            // exception, so it is reported below as an HTTP error.
            val aDoc = try {
                val aFactory = DocumentBuilderFactory.newInstance()
                aFactory.isNamespaceAware = true
                (if (aCode < 400) aConn.inputStream else aConn.errorStream).use { aFactory.newDocumentBuilder().parse(it) }
            } catch (e: Exception) {
                null
            }
            val aFault = aDoc?.getElementsByTagName("faultstring")?.item(0)
            if (aFault != null) {
                iErrMsg = aFault.textContent
            } else if (aCode >= 400 || aDoc == null) {
                iErrMsg = "HTTP " + aCode + " " + aConn.responseMessage
            } else {
                // With no get_spResult element, SetHasil gets null, so a successful call can leave
                // both iHasil and iErrMsg null.
                SetHasil(aDoc.getElementsByTagNameNS(NAMESPACE, "get_spResult").item(0)?.textContent)
            }
        } catch (e: Exception) {
            iErrMsg = e.toString()
        }
    }

    protected open fun SetHasil(aHasil: String?) {
        iHasil = aHasil
    }

    private fun escape(aText: String): String {
        return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }

    companion object {
        const val NAMESPACE = "http://tempuri.org/"
    }
}
