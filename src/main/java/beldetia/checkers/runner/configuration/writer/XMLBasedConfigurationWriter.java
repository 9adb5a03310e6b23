/*
 * Serializes a list of structure checkers into an indented UTF-8 XML document written to a stream.
 * writeConfiguration builds a DOM with a checkers root and one child element per checker, named by
 * the checker's simple class name. writeAnnotatedFields then fills that element with attributes
 * read through public getters of Persistent-annotated fields, first from the checker and then from
 * its descriptor. Reflection failures surface as IllegalArgumentException, while parser and
 * transformer failures surface as IllegalStateException.
 */
package beldetia.checkers.runner.configuration.writer;

import beldetia.checkers.Persistent;
import beldetia.checkers.StructureChecker;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLBasedConfigurationWriter implements ConfigurationWriter {

    /**
     * Writes out the value of the annotated fields of the object in an
     * attribute-value format.
     * 
     * @param object
     *             any object with annotated fields
     * @param element
     *             the document element to write out the values
     */
    private static void writeAnnotatedFields(Object object, Element element) {
        // Only fields declared by the object's runtime class are visited, so Persistent fields
        // inherited from a superclass are not written.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Persistent.class)) {
                Persistent persistent = field.getAnnotation(Persistent.class);
                try {
                    // For a field named minAngle this yields MinAngle, so the getter looked up is
                    // getMinAngle, and isMinAngle when that is absent.
                    String capitalizedFieldName = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);

                    // try to find getter
                    Method getter = null;
                    try {
                        // getMethod finds only public no-argument methods, inherited ones
                        // included; if neither the get nor the is form exists, the
                        // NoSuchMethodException from the second lookup reaches the outer catch.
                        getter = field.getDeclaringClass().getMethod("get" + capitalizedFieldName,(Class[]) null);
                    } catch (NoSuchMethodException e) {
                        // try isXX
                        getter = field.getDeclaringClass().getMethod("is" + capitalizedFieldName,(Class[]) null);
                    }
                    Object value = getter.invoke(object,(Object[]) null);
                    // A null value produces no attribute at all; when the annotation sets no
                    // alias, the field name is used as the attribute name.
                    if (value != null) {
                        element.setAttribute(
                                      "".equals(persistent.alias()) ? field.getName()
                                                           : persistent.alias(),
                            value.toString());
                    }
                } catch (Exception e) {
                    throw new IllegalArgumentException(
                        "The persistent field '" + field.getName() + "' of '"
                        + field.getDeclaringClass().getName()
                        + "' can not be saved.",
                        e);
                }
            }
        }
    }

    @Override
    public void writeConfiguration(List checkers, OutputStream out) {
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.newDocument();
            Element root = doc.createElement("checkers");
            doc.appendChild(root);
            for (Iterator it = checkers.iterator(); it.hasNext();) {
                // Every list entry must be a StructureChecker, otherwise this cast throws
                // ClassCastException.
                StructureChecker checker = (StructureChecker) it.next();
                // Checker and descriptor attributes share this one element; since setAttribute
                // replaces an existing attribute, a descriptor value overwrites a checker value of
                // the same name.
                Element element = doc.createElement(checker.getClass().getSimpleName());
                writeAnnotatedFields(checker, element);
                writeAnnotatedFields(checker.getDescriptor(), element);
                root.appendChild(element);
            }
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent width of two spaces is given under two namespaced key spellings.
            tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                "2");
            tf.setOutputProperty("{http://xml.apache.org/xalan}indent-amount",
                "2");
            tf.transform(new DOMSource(doc), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IllegalStateException("The configuration can not be written.", e);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("The configuration can not be written.", e);
        }
    }

}
