/*
 * A WebView that shows SVG assets stacked on top of each other inside a generated HTML page.
 * load() reads each asset, rewrites its svg elements to fill their container, and builds a page
 * with a CSS reset, one absolutely positioned child div per SVG, jQuery, and JS functions. These
 * functions size the children to an aspect ratio and place them by horizontal and vertical
 * gravity. The asset paths come from the src attribute at construction or from setFilePathList,
 * and reloadSVG reruns load. Page functions are called from Java through javascript: URLs built by
 * invokeJavaScriptFunction.
 */
package mobi.cylerix.commonandroid.widget.svg;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.cylerix.commonandroid.R;
import mobi.cylerix.commonjava.html.Body;
import mobi.cylerix.commonjava.html.CssAttribute;
import mobi.cylerix.commonjava.html.CssClass;
import mobi.cylerix.commonjava.html.Div;
import mobi.cylerix.commonjava.html.Head;
import mobi.cylerix.commonjava.html.Html;
import mobi.cylerix.commonjava.html.Script;
import mobi.cylerix.commonjava.html.Style;
import mobi.cylerix.commonjava.html.TagAttribute;
import mobi.cylerix.commonjava.tools.XMLTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SVGView extends WebView{

    /**
     * Prepended in load() so the generated page is parsed in standards mode.
     */
    private static final String DOCTYPE = "<!DOCTYPE html>\n";

    private static final String TAG = "SVGView";

    /**
     * Asset paths loaded by load(). The getter returns this same list object, and the setter
     * replaces the reference.
     */
    private List<String> filePathList = new ArrayList<>();

    public SVGView(Context context) {
        super(context);

        onCreate(context, null);
    }

    public SVGView(Context context, AttributeSet attrs) {
        super(context, attrs);

        onCreate(context, attrs);
    }

    public SVGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        onCreate(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SVGView(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        onCreate(context, attrs);
    }

    public List<String> getFilePathList() {
        return filePathList;
    }

    /**
     * Every SVG wrapper is absolutely positioned at the top-left of the parent, so several SVGs
     * overlap at the same origin; the gravity functions then move them.
     */
    private CssClass cssClassChild() {
        CssClass cc = new CssClass(".child");

        cc.addAttribute(new CssAttribute("position", "absolute"));

        cc.addAttribute(new CssAttribute("left", "0px"));
        cc.addAttribute(new CssAttribute("top", "0px"));

        return cc;
    }

    /**
     * The universal selector removes margins and padding and hides overflow, so the page never
     * shows scrollbars around the drawing.
     */
    private CssClass cssClassDefault() {
        CssClass cc = new CssClass("*");

        cc.addAttribute(new CssAttribute("margin", "0px"));
        cc.addAttribute(new CssAttribute("padding", "0px"));
        cc.addAttribute(new CssAttribute("overflow", "hidden"));

        return cc;
    }

    /**
     * The parent fills the viewport at first; onWindowSizeChanged later sets its size explicitly
     * to the window size.
     */
    private CssClass cssClassParent(){
        CssClass cc = new CssClass(".parent");

        cc.addAttribute(new CssAttribute("width", "100%"));
        cc.addAttribute(new CssAttribute("height", "100%"));

        return cc;
    }

    /**
     * Pretty printing the JS function 'measure' on multiple lines.
     */
    private String functionMeasure(){
        // Fits a box of the given ratio inside the window: full width first, then shrink to full
        // height if too tall. For example, with ratio 1:1 and a 400x300 window, width is 400 and
        // height 400, which is over 300, so height becomes 300 and width 300. The trailing
        // setGravity call re-places the children after their size changed. In a plain function
        // call, this refers to the window, so it reads the global gravity variables.
        StringBuilder sb = new StringBuilder();

        sb.append("function measure(aspectRatioWidth, aspectRatioHeight){\n");

        sb.append("\t\tvar windowWidth = $(window).width();\n");
        sb.append("\t\tvar windowHeight = $(window).height();\n");

        sb.append("\t\t\n");

        // width
        sb.append("\t\tvar width = windowWidth;\n");
        // height
        sb.append("\t\tvar height = (width * aspectRatioHeight) / aspectRatioWidth;\n");
        sb.append("\t\tif(height > windowHeight ){\n");
        sb.append("\t\t\theight = windowHeight;\n");
        sb.append("\t\t\twidth = (height * aspectRatioWidth) / aspectRatioHeight;\n");
        sb.append("\t\t}\n");
        sb.append("\t\n");

        // apply
        sb.append("\t\t$('.child').css('width', width);\n");
        sb.append("\t\t$('.child').css('height', height);\n");
        sb.append("\t\tsetGravity(this.horizontalGravity, this.verticalGravity);\n");

        sb.append("\t};");

        return sb.toString();
    }

    /**
     * Pretty printing the JS window resize handler on multiple lines.
     */
    private String functionOnResize(){
        StringBuilder sb = new StringBuilder();

        // Re-fits the layout whenever the WebView's window is resized.
        sb.append("jQuery(window).on('resize', function() {\n");
        sb.append("\t\tonWindowSizeChanged($(window).width(), $(window).height());\n");
        sb.append("\t});");

        return sb.toString();
    }

    /**
     * Pretty printing the JS function 'onWindowSizeChanged' on multiple lines.
     */
    private String functionOnWindowSizeChanged(){
        StringBuilder sb = new StringBuilder();

        // Resizes the parent to the window, then re-measures with the global ratio variables
        // declared by var().
        sb.append("function onWindowSizeChanged(width, height) {\n");
        sb.append("\t\t$('.parent').css(\"width\", width);\n");
        sb.append("\t\t$('.parent').css(\"height\", height);\n");

        sb.append("\t\n");

        sb.append("\t\tmeasure(aspectRatioWidth, aspectRatioHeight);\n");
        sb.append("\t};");

        return sb.toString();
    }

    /**
     * Pretty printing the JS document ready handler on multiple lines.
     */
    private String functionReady(){
        StringBuilder sb = new StringBuilder();

        // Runs the first sizing once the DOM is ready, so the children start with correct size and
        // position.
        sb.append("jQuery(document).ready(function(){\n");
        sb.append("\t\tonWindowSizeChanged($(window).width(), $(window).height());\n");
        sb.append("\n\t});");

        return sb.toString();
    }

    /**
     * Pretty printing the JS function 'setAspectRatio' on multiple lines.
     */
    private String functionSetAspectRatio(){
        StringBuilder sb = new StringBuilder();

        // Stores the ratio in the globals through this (the window), so later resizes keep using
        // it, then re-measures immediately.
        sb.append("function setAspectRatio(aspectRatioWidth, aspectRatioHeight) {\n");
        sb.append("\t\tthis.aspectRatioWidth = aspectRatioWidth;\n");
        sb.append("\t\tthis.aspectRatioHeight = aspectRatioHeight;\n");
        sb.append("\t\tmeasure(aspectRatioWidth, aspectRatioHeight)\n");
        sb.append("\t};");

        return sb.toString();
    }

    /**
     * Pretty printing the JS function 'setGravity' on multiple lines.
     */
    private String functionSetGravity(){
        StringBuilder sb = new StringBuilder();

        sb.append("function setGravity(horizontalGravity, verticalGravity) {\n");
        sb.append("\t\tsetHorizontalGravity(horizontalGravity);\n");
        sb.append("\t\tsetVerticalGravity(verticalGravity);\n");
        sb.append("\t};");

        return sb.toString();
    }

    /**
     * Pretty printing the JS function 'setHorizontalGravity' on multiple lines.
     */
    private String functionSetHorizontalGravity(){
        StringBuilder sb = new StringBuilder();

        // Stores the gravity globally so measure() can reapply it. Center uses the first element
        // with id 'child'. For example, a parent 400 wide and a child 300 wide gives left = 200 -
        // 150 = 50, applied to every .child. Any unmatched value behaves like "left".
        sb.append("function setHorizontalGravity(gravity) {\n");
        sb.append("\t\tthis.horizontalGravity = gravity;\n");

        sb.append("\t\tswitch(gravity) {\n");
        // left
        sb.append("\t\t\tcase \"left\": {\n");
        sb.append("\t\t\t\t$('.child').css('left', \"0px\");\n");
        sb.append("\t\t\t\t$('.child').css('right', \"initial\");\n");
        sb.append("\t\t\t\tbreak;\n");
        sb.append("\t\t\t}\n");
        // center
        sb.append("\t\t\tcase \"center\": {\n");
        sb.append("\t\t\t\tvar child = document.getElementById('child');\n");
        sb.append("\t\t\t\tvar parent = child.parentElement;\n");
        sb.append("\t\t\t\n");
        sb.append("\t\t\t\tvar left = parent.offsetWidth / 2 - child.offsetWidth / 2;\n");
        sb.append("\t\t\t\t$('.child').css('left', left);\n");
        sb.append("\t\t\t\t$('.child').css('right', \"initial\");\n");
        sb.append("\t\t\t\tbreak;\n");
        sb.append("\t\t\t}\n");
        // right
        sb.append("\t\t\tcase \"right\": {\n");
        sb.append("\t\t\t\t$('.child').css('left', \"initial\");\n");
        sb.append("\t\t\t\t$('.child').css('right', \"0px\");\n");
        sb.append("\t\t\t\tbreak;\n");
        sb.append("\t\t\t}\n");
        // default
        sb.append("\t\t\tdefault: {\n");
        sb.append("\t\t\t\t$('.child').css('left', \"0px\");\n");
        sb.append("\t\t\t\t$('.child').css('right', \"initial\");\n");
        sb.append("\t\t\t\tbreak;\n");
        sb.append("\t\t\t}\n");

        sb.append("\t\t}\n");

        sb.append("\t};");

        return sb.toString();
    }

    /**
     * Pretty printing the JS function 'setTranslationX' on multiple lines.
     */
    private String functionSetTranslationX(){
        StringBuilder sb = new StringBuilder();

        // Sets the element's inline left directly; the value is used as passed.
        sb.append("function setTranslationX(id, translationX) {\n");
        sb.append("\t\tvar element = document.getElementById(id);\n");
        sb.append("\t\telement.style.left = translationX;\n");
        sb.append("\t};");

        return sb.toString();
    }

    /**
     * Pretty printing the JS function 'setTranslationY' on multiple lines.
     */
    private String functionSetTranslationY(){
        StringBuilder sb = new StringBuilder();

        // Sets the element's inline top directly; the value is used as passed.
        sb.append("function setTranslationY(id, translationY) {\n");
        sb.append("\t\tvar element = document.getElementById(id);\n");
        sb.append("\t\telement.style.top = translationY;\n");
        sb.append("\t};");

        return sb.toString();
    }

    /**
     * Pretty printing the JS function 'setVerticalGravity' on multiple lines.
     */
    private String functionSetVerticalGravity(){
        StringBuilder sb = new StringBuilder();

        // Same scheme as the horizontal version on the vertical axis. For example, a parent 300
        // high and a child 200 high gives top = 150 - 100 = 50. Any unmatched value behaves like
        // "top".
        sb.append("function setVerticalGravity(gravity) {\n");
        sb.append("\t\tthis.verticalGravity = gravity;\n");

        sb.append("\t\tswitch(gravity) {\n");
        // top
        sb.append("\t\t\tcase \"top\": {\n");
        sb.append("\t\t\t\t$('.child').css('top', \"0px\");\n");
        sb.append("\t\t\t\t$('.child').css('bottom', \"initial\");\n");
        sb.append("\t\t\t\tbreak;\n");
        sb.append("\t\t\t}\n");
        // center
        sb.append("\t\t\tcase \"center\": {\n");
        sb.append("\t\t\t\tvar child = document.getElementById('child');\n");
        sb.append("\t\t\t\tvar parent = child.parentElement;\n");
        sb.append("\t\t\t\n");
        sb.append("\t\t\t\tvar top = parent.offsetHeight / 2 - child.offsetHeight / 2;\n");
        sb.append("\t\t\t\t$('.child').css('top', top);\n");
        sb.append("\t\t\t\t$('.child').css('bottom', \"initial\");\n");
        sb.append("\t\t\t\tbreak;\n");
        sb.append("\t\t\t}\n");
        // bottom
        sb.append("\t\t\tcase \"bottom\": {\n");
        sb.append("\t\t\t\t$('.child').css('top', \"initial\");\n");
        sb.append("\t\t\t\t$('.child').css('bottom', \"0px\");\n");
        sb.append("\t\t\t\tbreak;\n");
        sb.append("\t\t\t}\n");
        // default
        sb.append("\t\t\tdefault: {\n");
        sb.append("\t\t\t\t$('.child').css('top', \"0px\");\n");
        sb.append("\t\t\t\t$('.child').css('bottom', \"initial\");\n");
        sb.append("\t\t\t\tbreak;\n");
        sb.append("\t\t\t}\n");

        sb.append("\t\t}\n");

        sb.append("\t};");

        return sb.toString();
    }

    /**
     * jQuery is loaded by a relative path, which resolves against the asset base URL given in
     * load(). It comes before the custom script because that script calls jQuery(window) and
     * jQuery(document) as soon as it is parsed. var() is added first so the globals exist before
     * any handler reads them.
     */
    private Html getHtml(List<String> svgList){
        Html html = new Html();

        Head head = new Head();
        Style style;
        {

            Script script = new Script();
            script.putAttribute(new TagAttribute("src", "web/js/jquery-3.1.1.min.js"));
            head.addTag(script);

            style = new Style();
            style.getCss().putCssClass(cssClassDefault());
            style.getCss().putCssClass(cssClassParent());
            style.getCss().putCssClass(cssClassChild());
            head.addTag(style);

            script = new Script();
            script.addCustomExpression(var());
            script.addCustomExpression(functionMeasure());
            script.addCustomExpression(functionOnResize());
            script.addCustomExpression(functionReady());
            script.addCustomExpression(functionOnWindowSizeChanged());
            script.addCustomExpression(functionSetTranslationY());
            script.addCustomExpression(functionSetTranslationX());
            script.addCustomExpression(functionSetAspectRatio());
            script.addCustomExpression(functionSetGravity());
            script.addCustomExpression(functionSetHorizontalGravity());
            script.addCustomExpression(functionSetVerticalGravity());
            head.addTag(script);
        }

        html.addTag(head);

        Body body = new Body();
        {

            Div divParent = new Div();
            divParent.putAttribute(new TagAttribute("id", "parent"));
            // The class value comes from the stylesheet entry registered above, so markup and CSS
            // use the same selector.
            divParent.putAttribute(new TagAttribute("class", style.getCss().getCssClass(".parent").getSimpleName()));

            // Each SVG gets its own child div, all with id 'child' and class .child, so they
            // overlap; an empty list gives an empty parent.
            for(String svg : svgList) {
                Div divChild = new Div();
                divChild.putAttribute(new TagAttribute("id", "child"));
                divChild.putAttribute(new TagAttribute("class", style.getCss().getCssClass(".child").getSimpleName()));

                // The transformed SVG markup is inserted as raw content inside the div.
                divChild.addCustomExpression(svg);

                divParent.addTag(divChild);
            }

            body.addTag(divParent);
        }

        html.addTag(body);

        return html;
    }

    /**
     * Initial state of the page: centered on both axes with a 1:1 ratio, until setGravity or
     * setAspectRatio is invoked.
     */
    private String var(){
        StringBuilder sb = new StringBuilder();

        sb.append("var horizontalGravity = \"center\";\n");
        sb.append("\tvar verticalGravity = \"center\";\n");

        sb.append("\t\n");

        sb.append("\tvar aspectRatioWidth = 1;\n");
        sb.append("\tvar aspectRatioHeight = 1;");

        return sb.toString();
    }

    /**
     * Builds "javascript:name(a,b)" from each param's toString() without quoting. A string
     * argument must carry its own quotes, e.g. ("setGravity", "'left'", "'top'") gives
     * javascript:setGravity('left','top'). No params gives name(), and a null param throws
     * NullPointerException.
     */
    public void invokeJavaScriptFunction(String functionName, Object... params){
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");

        sb.append(functionName);
        sb.append("(");

        for(int i = 0; i < params.length; i++){
            sb.append(params[i].toString());

            if(i < params.length-1){
                sb.append(",");
            }
        }

        sb.append(")");

        loadUrl(sb.toString());

        Log.d(TAG, "invokeJavaScriptFunction: " + sb.toString());
    }

    public void load(List<String> svgList) throws IOException {
        List<String> svgListTransform = new ArrayList<>();

        // Each path is opened from assets. A missing asset throws IOException out of load(), and
        // nothing is loaded for any of the paths.
        for(String svg : svgList) {

            final String transformedDocument = XMLTools.transform(getResources().getAssets().open(svg), new XMLTools.Editor() {
                @Override
                public Document transform(Document document) {

                    NodeList elementList = document.getElementsByTagName("svg");

                    for (int i = 0; i < elementList.getLength(); i++) {
                        Node node = elementList.item(i);

                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element elementSVG = (Element) node;

                            // Every svg element is stretched to its child div, given a fixed
                            // viewBox and made absolutely positioned, so the drawing scales to the
                            // size measure() sets.
                            elementSVG.setAttribute("width", "100%");
                            elementSVG.setAttribute("height", "100%");
                            elementSVG.setAttribute("viewBox", "0,0,200,200");
                            elementSVG.setAttribute("style", "position:absolute;");
                        }
                    }

                    return document;
                }
            });

            svgListTransform.add(transformedDocument);
        }

        // The asset base URL lets the relative jQuery path resolve. Null MIME type, encoding and
        // history URL leave the WebView defaults.
        loadDataWithBaseURL("file:///android_asset/", DOCTYPE + getHtml(svgListTransform).toString(), null, null, null);
    }

    /**
     * Runs after the super constructor and field initializers, so filePathList already exists. A
     * src like "a.svg|b.svg" becomes [a.svg, b.svg] and replaces the list contents.
     */
    protected void onCreate(final Context context, final AttributeSet attrs){

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SVGView);
        if(ta.hasValue(R.styleable.SVGView_src)){

            String filePath = ta.getString(R.styleable.SVGView_src);

            if(filePath != null){

                // several asset paths separated by '|'
                String[] filePathArray = filePath.split("\\|");

                filePathList.clear();
                filePathList.addAll(Arrays.asList(filePathArray));
            }
        }
        ta.recycle();

        // JavaScript must be on for the page scripts. A software layer and a transparent
        // background let only the SVG drawing show over what lies behind the view.
        getSettings().setJavaScriptEnabled(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setBackgroundColor(Color.TRANSPARENT);

        if(filePathList != null && !filePathList.isEmpty()) {
            try {
                load(filePathList);

            } catch (IOException e) {
                // A failed load is only printed; the view stays blank, and a later reloadSVG can
                // retry.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();

        // Loading a blank page on detach drops the SVG page and its scripts.
        loadUrl("about:blank");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so touch events are not handled by this
        // view.
        return false;
    }

    public void reloadSVG() throws IOException {
        // Does nothing for a null or empty list; otherwise it rebuilds the whole page from the
        // current paths.
        if(filePathList != null && !filePathList.isEmpty()) {
            load(filePathList);
        }
    }

    /**
     * Only stores the list (null allowed). The page changes only after reloadSVG or load is
     * called.
     */
    public void setFilePathList(List<String> filePathList) {
        this.filePathList = filePathList;
    }
}
