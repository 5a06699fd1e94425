package com.ixvira.ec.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付的扁平 XML：&lt;xml&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/xml&gt;
 */
public class XMLUtils {

    /**
     * 解析根节点下的每个子节点为 key -> 文本；解析出错时返回已读到的部分
     */
    public static Map<String, String> parseXML(String xml) {
        Map<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    String name = parser.getName();
                    map.put(name, parser.nextText());
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 生成 &lt;xml&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/xml&gt;。Gson 把 JSON 整数读成 Double，
     * 整数值的小数按整数写出（total_fee 1.0 写成 1）
     */
    public static String getXmlString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append('<').append(entry.getKey()).append('>')
                    .append(escape(toText(entry.getValue())))
                    .append("</").append(entry.getKey()).append('>');
        }
        sb.append("</xml>");
        return sb.toString();
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(value);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
