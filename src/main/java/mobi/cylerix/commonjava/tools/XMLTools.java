/*
 * Round-trips an XML stream through a DOM. It parses with the default DocumentBuilderFactory, lets
 * an Editor change or replace the document, then writes it to a string with the default
 * Transformer. The method declares only IOException, so the other checked errors are wrapped in
 * it.
 */
package mobi.cylerix.commonjava.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XMLTools {

	/** Changes a parsed document. */
	public interface Editor {
		/**
		 * May return the same document or a new one; the returned document is the one that gets
		 * written.
		 */
		Document transform(Document document);
	}

	/** Parses the stream, lets the editor change the document and writes it back as text (no XML declaration). */
	public static String transform(InputStream inputStream, Editor editor) throws IOException {
		// The input stream is closed whether parsing and editing succeed or fail.
		try (InputStream in = inputStream) {
			Document document = editor.transform(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (IOException e) {
			// I/O errors pass through unchanged, so callers see the original IOException.
			throw e;
		} catch (Exception e) {
			// Parser configuration, parse and transformer errors are wrapped here as the cause of
			// an IOException.
			throw new IOException(e);
		}
	}
}
