/*
 * Each public reader builds one SAX handler and passes it, with the stream, to the shared parse
 * helper, which closes the stream whether or not parsing throws. The handlers' callbacks collect
 * results into local lists or maps that the reader then returns. readConfigXML and readMember
 * share readTexts, which maps element names to trimmed text. Parse errors reach the caller,
 * although readColumnXML still sets the app's load state first.
 */
package com.alrelor.android.data;

import com.alrelor.android.iptv.IptvApplication;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the TV server's XML replies: column trees, documents, messages, play-validate replies,
 * the main config and the member check.
 */
public class SaxPersonService {

	private static void parse(InputStream input, DefaultHandler handler) throws Exception {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
		} finally {
			input.close();
		}
	}

	/**
	 * Nested column elements become a VodColumn tree; app.loadstate is set to 1 when reading ends.
	 */
	public static List<VodColumn> readColumnXML(InputStream input, IptvApplication app) throws Exception {
		final List<VodColumn> columns = new ArrayList<VodColumn>();
		// Stack of columns whose end tag hasn't been seen yet. A new column joins the top-level
		// list when the stack is empty, and otherwise the child list of the last open column. For
		// example, <column name="A"><column name="B"/></column> returns A, with B as its child.
		final LinkedList<VodColumn> open = new LinkedList<VodColumn>();
		try {
			parse(input, new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attrs) {
					if (qName.equals("column")) {
						VodColumn column = new VodColumn();
						column.setColumnName(attrs.getValue("name"));
						column.setDocUrl(attrs.getValue("docurl"));
						column.setImg(attrs.getValue("img"));
						(open.isEmpty() ? columns : open.getLast().getVodColumnList()).add(column);
						open.add(column);
					}
				}

				public void endElement(String uri, String localName, String qName) {
					if (qName.equals("column")) {
						open.removeLast();
					}
				}
			});
		} finally {
			// Set in finally, so loadstate becomes 1 even when parsing throws and the exception is
			// passed on.
			app.loadstate = 1;
		}
		return columns;
	}

	public static List<Document> readdocXML(InputStream input) throws Exception {
		final List<Document> documents = new ArrayList<Document>();
		parse(input, new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				if (qName.equals("document")) {
					Document document = new Document();
					document.setColumn(attrs.getValue("column"));
					document.setDocName(attrs.getValue("name"));
					document.setDirector(attrs.getValue("director"));
					document.setActor(attrs.getValue("actor"));
					document.setImg(attrs.getValue("img"));
					document.setDescription(attrs.getValue("description"));
					document.setServer(attrs.getValue("server"));
					document.setLinks(new ArrayList<Link>());
					documents.add(document);
				} else if (qName.equals("link") && !documents.isEmpty()) {
					Link link = new Link();
					link.setLinkid(attrs.getValue("linkid"));
					link.setFilmid(attrs.getValue("filmid"));
					link.setFilmname(attrs.getValue("filmname"));
					link.setHttpurl(attrs.getValue("httpurl"));
					link.setFormat(attrs.getValue("format"));
					link.setType(attrs.getValue("type"));
					link.setPrice(attrs.getValue("price"));
					link.setServertype(attrs.getValue("servertype"));
					link.setVodid(attrs.getValue("vodid"));
					documents.get(documents.size() - 1).getLinks().add(link);
				}
			}
		});
		return documents;
	}

	/**
	 * Each message element's text is the message; fontcolor and fontsize are optional.
	 */
	public static List<Messages> readMessage(InputStream input) throws Exception {
		final List<Messages> messages = new ArrayList<Messages>();
		// One buffer is shared by all messages. characters() may deliver an element's text in
		// several pieces, so the pieces are appended and read only at the end tag.
		final StringBuilder text = new StringBuilder();
		parse(input, new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				if (qName.equals("message")) {
					Messages message = new Messages();
					message.setfontColor(attrs.getValue("fontcolor"));
					if (attrs.getValue("fontsize") != null) {
						message.setfontSize(attrs.getValue("fontsize"));
					}
					messages.add(message);
					// Cleared here so that whitespace between messages isn't carried into this
					// one; text of child elements inside a message is kept.
					text.setLength(0);
				}
			}

			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				if (qName.equals("message")) {
					messages.get(messages.size() - 1).setmessContent(text.toString().trim());
				}
			}
		});
		return messages;
	}

	public static PlayValidateUrl readPlayvalidateUrl(InputStream input) throws Exception {
		final PlayValidateUrl result = new PlayValidateUrl();
		parse(input, new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				// If several playvalidate elements appear, the last one wins; with none, both link
				// and film id stay null.
				if (qName.equals("playvalidate")) {
					result.setLink(attrs.getValue("link"));
					result.setFilmId(attrs.getValue("filmid"));
				}
			}
		});
		return result;
	}

	/**
	 * The main config: each item's key attribute and its text.
	 */
	public static Map<String, String> readConfigXML(InputStream input) throws Exception {
		// Items are named by their key attribute; elements without one, such as the root, get a
		// null name and are not stored.
		return readTexts(input, "key");
	}

	/**
	 * The member check's reply: ret 1 for a member, else 0 with the server's reason, if any.
	 */
	public static UserInfo readMember(InputStream input) throws Exception {
		// Here elements are named by their tag, so <ret>1</ret> yields ret = "1"; any missing tag
		// leaves its field null.
		Map<String, String> reply = readTexts(input, null);
		UserInfo user = new UserInfo();
		user.setret(reply.get("ret"));
		user.setreason(reply.get("reason"));
		user.setUserid(reply.get("userid"));
		user.setUsername(reply.get("username"));
		user.setPlayKey(reply.get("playkey"));
		return user;
	}

	/**
	 * Each element's text, named by the given attribute, or by the element's name when that is null.
	 */
	private static Map<String, String> readTexts(InputStream input, final String nameAttribute) throws Exception {
		final Map<String, String> texts = new HashMap<String, String>();
		final StringBuilder text = new StringBuilder();
		// A one-element array lets the anonymous handler update the current name.
		final String[] name = new String[1];
		parse(input, new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				// Each start tag replaces the name and clears the text, so only an element with no
				// child elements is recorded. In <r><ret>1</ret></r>, ret's end tag stores "1" and
				// nulls the name, so r's end tag stores nothing.
				name[0] = nameAttribute == null ? qName : attrs.getValue(nameAttribute);
				text.setLength(0);
			}

			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				if (name[0] != null) {
					// A repeated name overwrites the earlier value.
					texts.put(name[0], text.toString().trim());
				}
				name[0] = null;
			}
		});
		return texts;
	}
}
