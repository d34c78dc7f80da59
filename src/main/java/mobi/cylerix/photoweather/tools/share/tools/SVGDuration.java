/*
 * Reads an SVG file from raw resources or assets and returns its longest animation duration in
 * milliseconds. parseDuration collects the dur attribute of every animate element as seconds. Each
 * get overload opens its stream, passes it in and takes the maximum, falling back to 1000 ms when
 * the file can't be opened or yields nothing.
 */
package mobi.cylerix.photoweather.tools.share.tools;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mobi.cylerix.photoweather.util.Console;
import mobi.cylerix.photoweather.util.Numbers;
import mobi.cylerix.photoweather.util.Text;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SVGDuration {

    /**
     * Serves both as the milliseconds-per-second factor and as the default duration of 1000 ms.
     */
    private final int MILI_VALUE = 1000;

    public SVGDuration() {
    }

    /**
     * Parse, I/O or configuration errors are logged and give an empty list. The stream is closed
     * here in every case, so callers must not reuse it.
     */
    private ArrayList<Float> parseDuration(InputStream is) {
        ArrayList<Float> durations = new ArrayList<>();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document;
        try {
            document = factory.newDocumentBuilder().parse(is);
            document.getDocumentElement().normalize();
            // Matches animate elements at any depth, in document order.
            NodeList list = document.getElementsByTagName("animate");
            Node node;
            for(int nodeIndex = 0; nodeIndex < list.getLength(); nodeIndex++){
                node = list.item(nodeIndex);
                if(node.getNodeType() == Node.ELEMENT_NODE){
                    Element element = (Element) node;
                    String duration = element.getAttribute("dur");
                    if(Text.isNotEmpty(duration)){
                        // Removes the unit, so "1.5s" becomes 1.5 and "400ms" becomes 0.4. Values are kept in seconds.
                        if(duration.endsWith("ms")){
                            durations.add(Numbers.toFloat(duration.replace("ms","")) / MILI_VALUE);
                        }else{
                            durations.add(Numbers.toFloat(duration.replace("s","")));
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Console.exception(getClass(),e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Console.exception(getClass(),e);
            }
        }

        return durations;
    }

    public int get(Resources resources, int id) {

        InputStream is = resources.openRawResource(id);

        if(is == null){
            return MILI_VALUE;
        }

        ArrayList<Float> durations = parseDuration(is);

        if(durations == null || durations.size() == 0){
            return MILI_VALUE;
        }else{
            float duration = 0;
            // Takes the longest duration. For example, "2s" and "750ms" give 2.0 and 0.75, so 2000
            // is returned. The cast truncates, so 0.0005 s becomes 0.
            for(Float dur : durations){
                duration = dur > duration ? dur : duration;
            }
            durations.clear();
            return (int)(duration*MILI_VALUE);
        }

    }

    /**
     * Opens fileName from the app's assets. A failed open is printed and gives the 1000 ms
     * default.
     */
    public int get(Resources resources, String fileName) {
        InputStream is = null;

        try {
            is = resources.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(is == null){
            return MILI_VALUE;
        }

        ArrayList<Float> durations = parseDuration(is);

        if(durations == null || durations.size() == 0){
            return MILI_VALUE;
        }else{
            // Same maximum-and-convert step as the resource-id overload.
            float duration = 0;
            for(Float dur : durations){
                duration = dur > duration ? dur : duration;
            }
            durations.clear();
            return (int)(duration*MILI_VALUE);
        }
    }
}
