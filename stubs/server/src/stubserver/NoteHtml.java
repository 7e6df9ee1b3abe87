// Stand-in for the app's web service (which cannot be had here): puts a visit note's stored answers
// into its template's HTML form, so the app shows them when the note is opened again. A field is
// named by its element's id, else its name. Text, select and textarea hold the value; a checkbox or
// radio button is checked when its stored value is neither empty nor "false".
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NoteHtml {
	private static final Pattern CONTROL = Pattern.compile("(?is)<input\\b[^>]*>|<(textarea|select)\\b([^>]*)>(.*?)</\\1\\s*>");
	private static final Pattern OPTION = Pattern.compile("(?is)<option\\b[^>]*>");

	private NoteHtml() {
	}

	static String render(String html, JsonObject fields) {
		Matcher m = CONTROL.matcher(html);
		StringBuffer page = new StringBuffer();
		while (m.find()) {
			String tag = m.group();
			String open = m.group(1) == null ? tag : "<" + m.group(1) + m.group(2) + ">";
			String key = attr(open, "id");
			if (key == null || key.isEmpty()) key = attr(open, "name");
			JsonElement stored = key == null ? null : fields.get(key);
			if (stored != null && !stored.isJsonNull()) {
				String value = stored.getAsString();
				if (m.group(1) == null) {
					tag = fillInput(tag, value);
				} else if (m.group(1).equalsIgnoreCase("textarea")) {
					tag = open + escape(value) + "</textarea>";
				} else {
					tag = open + selectOption(m.group(3), value) + "</select>";
				}
			}
			m.appendReplacement(page, Matcher.quoteReplacement(tag));
		}
		m.appendTail(page);
		return page.toString();
	}

	private static String fillInput(String tag, String value) {
		String type = attr(tag, "type") == null ? "text" : attr(tag, "type").toLowerCase(Locale.US);
		if (type.equals("checkbox") || type.equals("radio")) {
			tag = removeAttr(tag, "checked");
			return value.isEmpty() || value.equals("false") ? tag : addAttr(tag, "checked");
		}
		return addAttr(removeAttr(tag, "value"), "value=\"" + escape(value) + "\"");
	}

	private static String selectOption(String options, String value) {
		Matcher o = OPTION.matcher(removeAttr(options, "selected"));
		StringBuffer out = new StringBuffer();
		while (o.find()) {
			String option = value.equals(attr(o.group(), "value")) ? addAttr(o.group(), "selected") : o.group();
			o.appendReplacement(out, Matcher.quoteReplacement(option));
		}
		o.appendTail(out);
		return out.toString();
	}

	private static String attr(String tag, String name) {
		Matcher a = Pattern.compile("(?is)\\s" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
		if (!a.find()) return null;
		return a.group(1) != null ? a.group(1) : a.group(2) != null ? a.group(2) : a.group(3);
	}

	private static String removeAttr(String html, String name) {
		return html.replaceAll("(?is)\\s" + name + "(\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+))?(?=[\\s/>])", "");
	}

	private static String addAttr(String tag, String attribute) {
		int end = tag.endsWith("/>") ? tag.length() - 2 : tag.length() - 1;
		return tag.substring(0, end) + " " + attribute + tag.substring(end);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
