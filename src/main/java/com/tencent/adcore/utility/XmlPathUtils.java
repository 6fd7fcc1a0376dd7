/*
 * Resolves slash-separated element paths against a DOM tree. Each step is a case-insensitive child
 * name with an optional 1-based "[n]" or "[*]" index. findNode follows a single node for
 * selectText, while findNodes keeps every match at each level for the list methods; text is the
 * value of a node's first child. The Document overloads start at index 1 and treat the document
 * element as paths[1] without comparing its name, so "/root/a/b" splits to "", "root", "a", "b".
 * The Node overloads start at 0, with paths[0] standing for the given node.
 */
package com.tencent.adcore.utility;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlPathUtils {
    public static String selectText(Document doc, String path) {
        String[] paths = path.split("/");
        Element root = doc.getDocumentElement();
        Node node = findNode(root, paths, 1);
        return getNodeText(node);
    }

    public static String selectText(Node node, String path) {
        String[] paths = path.split("/");
        node = findNode(node, paths, 0);
        return getNodeText(node);
    }

    public static ArrayList<String> selectTextList(Node node, String path) {
        ArrayList<Node> nodes = selectNodeList(node, path);
        ArrayList<String> textList = new ArrayList<String>();
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            textList.add(getNodeText(nodes.get(i)));
        }
        return textList;
    }

    public static ArrayList<Node> selectNodes(Document doc, String path) {
        String[] paths = path.split("/");
        Element root = doc.getDocumentElement();
        ArrayList<Node> tempList = new ArrayList<Node>();
        tempList.add(root);
        return findNodes(tempList, paths, 1);
    }

    public static ArrayList<Node> selectNodeList(Node node, String path) {
        String[] paths = path.split("/");
        ArrayList<Node> tempList = new ArrayList<Node>();
        tempList.add(node);
        return findNodes(tempList, paths, 0);
    }

    private static String getNodeText(Node node) {
        // For an element whose first child is a text node this returns that text; an empty
        // element, or one starting with a child element, gives null.
        if (null != node && null != node.getFirstChild()) {
            return node.getFirstChild().getNodeValue();
        }
        return null;
    }

    private static Node findNode(Node parent, String[] path, int next) {
        // Reaching the last segment returns the current node; a step with no matching child yields
        // null.
        if (null == parent || next == path.length - 1) {
            return parent;
        }

        int i, count, index;
        Node tmp, node;
        NodeList list;

        node = null;
        String name = stripIndex(path[next + 1]);
        count = 1;
        // Without brackets the index is 1, the first match; "[*]" gives -1, which count never
        // equals, so findNode returns null for it.
        index = parseIndex(path[next + 1]);
        list = parent.getChildNodes();

        for (i = 0; i < list.getLength(); i++) {
            tmp = list.item(i);
            if (tmp.getNodeName().equalsIgnoreCase(name)) {
                if (count == index) {
                    node = findNode(tmp, path, next + 1);
                    break;
                }
                count++;
            }
        }
        return node;
    }

    private static ArrayList<Node> findNodes(ArrayList<Node> parents,
                                             String[] path, int next) {
        if (next == path.length - 1) {
            return parents;
        }
        int i, count, index;
        Node p, tmp;
        NodeList list;

        String name = stripIndex(path[next + 1]);
        index = parseIndex(path[next + 1]);
        ArrayList<Node> children = new ArrayList<Node>();
        for (Iterator<Node> it = parents.iterator(); it.hasNext();) {
            p = it.next();

            list = p.getChildNodes();
            count = 1;

            for (i = 0; i < list.getLength(); i++) {
                tmp = list.item(i);
                if (tmp.getNodeName().equalsIgnoreCase(name)) {
                    // an index of -1 ("[*]") selects every matching child
                    if (index > 0) {
                        if (count == index) {
                            children.add(tmp);
                            break;
                        }
                    } else {
                        children.add(tmp);
                    }
                    count++;
                }
            }
        }
        // An empty level ends the walk and returns an empty list instead of recursing further.
        if (children.size() > 0) {
            return findNodes(children, path, next + 1);
        }

        return children;
    }

    private static String stripIndex(String node) {
        int pos = node.indexOf("[");

        if (pos == -1) {
            return node;
        } else {
            return node.substring(0, pos);
        }
    }

    private static int parseIndex(String node) {
        int pos = node.indexOf("[");

        if (pos == -1) {
            return 1;
        } else {
            pos = node.indexOf("]");
            // Example: "a[12]" yields 12; non-numeric text makes parseInt throw
            // NumberFormatException, which reaches the caller.
            String text = node.substring(node.indexOf("[") + 1, pos);
            if (text.equals("*")) {
                return -1;
            } else {
                return Integer.parseInt(text);
            }
        }
    }

}
