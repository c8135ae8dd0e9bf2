package com.ixnotor.semsources.sources.juniperbinary;

import com.ixnotor.semsources.sources.juniperbinary.util.TagArg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Compiles the XML message templates of the binary security log. Each message element carries its
 * decimal id (0 to 2047) and name, and holds its attributes in wire order:
 * <pre>
 * &lt;templates&gt;
 *   &lt;message id="1" name="SESSION_CREATE"&gt;
 *     &lt;arg name="source-address" type="ipaddr"/&gt;
 *   &lt;/message&gt;
 * &lt;/templates&gt;
 * </pre>
 */
public class JuniperBinaryCompiler {

	private HashMap<String, String> oidLookup = new HashMap<String, String>();

	/**
	 * @return message id to the attributes read for it, in wire order
	 * @throws Exception if the file cannot be read or a message lacks a valid id or name, or an
	 *         attribute its name or type
	 */
	public HashMap<String, List<TagArg>> compileResults(String xmlPath) throws Exception {
		HashMap<String, List<TagArg>> results = new HashMap<String, List<TagArg>>();
		NodeList messages = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlPath))
				.getDocumentElement().getElementsByTagName("message");
		for (int i = 0; i < messages.getLength(); i++) {
			Element message = (Element) messages.item(i);
			int id = Integer.parseInt(message.getAttribute("id").trim());
			if (id < 0 || id > 2047 || message.getAttribute("name").isEmpty()) {
				throw new Exception("Invalid message " + message.getAttribute("id") + " in " + xmlPath);
			}
			List<TagArg> args = new ArrayList<TagArg>();
			NodeList argNodes = message.getElementsByTagName("arg");
			for (int j = 0; j < argNodes.getLength(); j++) {
				Element arg = (Element) argNodes.item(j);
				if (arg.getAttribute("name").isEmpty() || arg.getAttribute("type").isEmpty()) {
					throw new Exception("Attribute without name or type in message " + id + " in " + xmlPath);
				}
				args.add(new TagArg(arg.getAttribute("name"), arg.getAttribute("type")));
			}
			results.put(Integer.toString(id), args);
			oidLookup.put(Integer.toString(id), message.getAttribute("name"));
		}
		return results;
	}

	/**
	 * @return message id to message name, filled by compileResults
	 */
	public HashMap<String, String> getOidLookup() {
		return oidLookup;
	}
}
