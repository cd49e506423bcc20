/*
 * Builds Android view trees from JsonMap descriptions and later pushes data into them. createTree
 * recurses through "children", and createView looks up each node's "type" in the context's
 * component registry, tags the view with a generated id and its type, applies static attributes
 * and records "$bind" attributes in a BindingMap. bindData later walks the tree: cell-template
 * containers get their children's attributes from the script engine, and other views resolve their
 * recorded bind paths against the data. Per-view state lives in view tags keyed by attr resource
 * ids, with a lazily created ViewInfo holding id, type and attributes.
 */
package com.dorrobex.view.builder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.view.JsonMap;
import com.dorrobex.view.ViewContext;
import com.dorrobex.view.builder.bridge.MethodHandler;
import com.dorrobex.view.builder.widget.layout.ViewContainer;
import com.dorrobex.view.component.ComponentType;
import com.dorrobex.view.data.ViewData;
import com.dorrobex.view.error.ErrorInfo;
import com.taobao.accs.R;

import java.util.List;

public class ViewBuilder {

    /**
     * Shared by every built view; each generated id takes the next value, so the numeric suffix
     * grows by one per assigned view.
     */
    static int idCounter;

    /**
     * Five, the length of "$bind"; used to strip that prefix from bind expressions.
     */
    static final int BIND_PREFIX_LENGTH = "$bind".length();

    public static ComponentType findComponentType(ViewContext context, String name) {
        return context.getComponentRegistry().getComponentType(name);
    }

    /**
     * Returns null for null data, text nodes, unknown types or a failed creation. The container
     * passed in, or else the root view itself when it is a ViewContainer, becomes the registry for
     * every descendant, so nested containers are not registries for their own children here. With
     * no container given and a root that is not a ViewContainer, the tree is dropped and null is
     * returned. Children are added in list order, and a child that yields null is skipped without
     * stopping its siblings.
     */
    public static View createTree(ViewContext context, ViewContainer container, JsonMap data) {
        if (data == null) return null;
        View view = createView(context, data);
        if (view == null) return null;
        if (container == null) {
            if (view instanceof ViewContainer) container = (ViewContainer) view;
            else return null;
        }
        List<JsonMap> children = data.getList("children", JsonMap.class);
        if (children != null) {
            for (JsonMap childData: children) {
                View child = createTree(context, container, childData);
                if (child != null) {
                    ((ViewGroup) view).addView(child);
                    container.registerChild(child);
                }
            }
        }
        return view;
    }

    /**
     * onViewCreated runs after the id and type tags are set and before attributes and events are
     * applied.
     */
    private static View createView(ViewContext context, JsonMap data) {
        if (data == null) return null;
        String typeName = data.getString("type");
        // "#text" nodes produce no view, which createTree treats like any other null child.
        if (isTextNode(typeName)) return null;

        ComponentType type = findComponentType(context, typeName);
        if (type == null) {
            // Unknown types are reported to the context's error reporter and yield null rather
            // than throwing.
            context.getErrorReporter()
                    .reportError(ErrorInfo.create("Component create a not suport type: " + typeName));
            return null;
        }

        String id = data.getString("id");
        View view = (View) type.createView(id, data);
        if (view == null) {
            context.getErrorReporter()
                    .reportError(ErrorInfo.create("Component create failed: " + typeName));
            return null;
        }

        // The node's id becomes the prefix of the generated tag id: "btn" becomes "btn_t_3" when
        // the counter reaches 3, and a missing id gives the prefix "null".
        assignViewId(view, id);
        setViewType(view, typeName);
        type.onViewCreated(id, view);
        JsonMap attributes = getAttributes(data);
        // Attributes are split. Values starting with "$bind" go into the view's BindingMap, which
        // is created on first use with this node's type. Everything else is applied at once in a
        // single applyAttributes call. Null values go to neither.
        if (attributes != null && !attributes.isBlank()) {
            JsonMap initialAttributes = new JsonMap();
            for (String key: attributes.keySet()) {
                Object value = attributes.getValue(key);
                if (value == null) continue;
                String valueString = value.toString();
                if (isBindExpression(valueString)) {
                    BindingMap bindings = getBindings(view);
                    // "$bind.user.name" keeps "user.name", while a bare "$bind" keeps the empty
                    // string, which bindAttribute treats as binding the whole data object.
                    if (bindings == null) setBindings(view, (bindings = new BindingMap(typeName)));
                    // keep what follows "$bind" and the one separator character after it
                    bindings.addBinding(key, valueString.substring(valueString.length() > BIND_PREFIX_LENGTH ? BIND_PREFIX_LENGTH + 1: BIND_PREFIX_LENGTH));
                } else {
                    initialAttributes.set(key, value);
                }
            }
            // Called whenever the attributes map is non-blank, even when every entry was a
            // binding; in that case it receives an empty map.
            type.applyAttributes(id, view, initialAttributes);
        }

        // Each listed event name is switched on through setEvent; a missing or empty list sets no
        // events.
        List<String> events = data.getList("events", String.class);
        if (events != null && events.size() > 0) {
            for (String event: events) {
                type.setEvent(id, view, event, true);
            }
        }

        return view;
    }

    public static JsonMap getAttributes(JsonMap data) {
        return data != null ? data.getMap("attributes"): null;
    }

    public static boolean isBindExpression(String text) {
        return text != null && text.startsWith("$bind");
    }

    /**
     * For a ViewContainer with a cell template, the data goes to the script engine with the cell
     * index, unwrapped first when it is a JsonMap. The result is read as a map from child id to
     * that child's attributes, and each child found by findChildById is updated with its own type.
     * Script failures are reported as warnings and nothing is bound. A ViewContainer without a
     * cell template is left unchanged, and neither container case visits children itself. Any
     * other view resolves its own bindings, then recurses into its ViewGroup children with the
     * same data and index.
     */
    public static void bindData(ViewContext context, View view, Object data, int index) {
        if (view instanceof ViewContainer) {
            ViewContainer container = (ViewContainer) view;
            String type = container.getCellTemplate();
            if (type != null) {
                Object cellData = null;
                if (data instanceof JsonMap) cellData = JsonMap.unwrap((JsonMap) data);
                else cellData = data;
                Object item = null;
                try {
                    item = context.getScriptEngine().bindCellData(type, cellData, index);
                } catch (Exception e) {
                    context.getErrorReporter().reportWarning(ErrorInfo.create(e, "bind cell data error."));
                }
                if (item != null) {
                    JsonMap childAttributes = JsonMap.from(item);
                    for(String id: childAttributes.keySet()){
                        View child = container.findChildById(id);
                        // getViewType reads the type tag set in createView, so each child is
                        // updated through the component type it was built with.
                        if (child != null) bindComponent(context, null, child, getViewType(child), childAttributes.getMap(id));
                    }
                }
            }
        } else {
            BindingMap bindings = getBindings(view);
            if (bindings != null) {
                for (final String key: bindings.keySet()) {
                    String value = bindings.get(key);
                    bindAttribute(context, null, view, bindings.getType(), key, value, data);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view;
                for (int i = 0, L = parent.getChildCount(); i < L; i++) {
                    bindData(context, parent.getChildAt(i), data, index);
                }
            }
        }
    }

    private static void bindComponent(ViewContext context, String viewId, View view, String type, JsonMap data) {
        if (data == null) return;
        ComponentType comp = findComponentType(context, type);
        comp.applyAttributes(viewId, view, data);
    }

    /**
     * An empty path binds the whole data object. A non-empty path is looked up with getByPath only
     * when data is a JsonMap, and otherwise resolves to null. A null result returns early, so
     * missing data does not clear an earlier value. Each binding is applied as a one-entry map of
     * key to value.
     */
    private static void bindAttribute(ViewContext context, String viewId, View view, String type, String key, String path, Object data) {
        // without a path the whole data object is bound
        Object value = data;
        if (!TextUtils.isEmpty(path)) {
            if (data instanceof JsonMap) {
                value = ((JsonMap) data).getByPath(path);
            } else {
                value = null;
            }
        }
        if (value == null) return;
        ComponentType comp = findComponentType(context, type);
        comp.applyAttributes(viewId, view, JsonMap.of(key, value));
    }

    // Builds a JS object literal whose methods and getters forward to callMethod
    public static String buildJsObject(String[] syncMethods, String[] asyncMethods) {
        // With no names at all the result is a bare "{}"; otherwise the literal is wrapped in
        // parentheses. For sync {"a"} and async {"b"} the output is "({a:function(){return
        // this.callMethod('a', arguments[0], arguments[1]);},get b(){return this.callMethod('b',
        // arguments[0], arguments[1]);}})".
        if ((syncMethods == null || syncMethods.length == 0) && (asyncMethods == null || asyncMethods.length == 0)) {
            return "{}";
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("({");
        int methodLen = syncMethods != null ? syncMethods.length: 0;
        for (int i = 0; i < methodLen; i++) {
            String methodName = syncMethods[i];
            buffer.append(methodName + ":function(){return this.callMethod('" + methodName + "', arguments[0], arguments[1]);}");
            if (i != methodLen - 1) {
                buffer.append(",");
            }
        }
        int getLen = asyncMethods != null ? asyncMethods.length: 0;
        // The comma between the two groups is added only when both are non-empty, so no group
        // leaves a stray comma.
        if (methodLen > 0 && getLen > 0) buffer.append(",");
        for (int i = 0; i < getLen; i++) {
            String methodName = asyncMethods[i];
            buffer.append("get " + methodName + "(){return this.callMethod('" + methodName + "', arguments[0], arguments[1]);}");
            if (i != getLen - 1) {
                buffer.append(",");
            }
        }
        buffer.append("})");
        return buffer.toString();
    }

    /**
     * Returns null when both arrays are null or empty; otherwise sync names become handler methods
     * and async names getters, as buildJsObject emits them.
     */
    public static MethodHandler createEventHandler(String[] syncMethods, String[] asyncMethods) {
        if ((syncMethods == null || syncMethods.length == 0) && (asyncMethods == null || asyncMethods.length == 0)) return null;
        MethodHandler handler = new MethodHandler();
        if (syncMethods != null && syncMethods.length > 0) {
            handler.setMethods(syncMethods);
        }
        if (asyncMethods != null && asyncMethods.length > 0) {
            handler.setGetters(asyncMethods);
        }
        return handler;
    }

    public static String getViewId(View view) {
        return getViewHolder(view).getId();
    }

    public static void setViewId(View view, String id) {
        getViewHolder(view).setId(id);
    }

    public static void setViewType(View view, String type) {
        getViewHolder(view).setType(type);
    }

    public static String getViewType(View view) {
        return getViewHolder(view).getType();
    }

    public static String toJsObject(final String[] methods) {
        return buildJsObject(methods, null);
    }

    public static boolean hasAttribute(View view, String key) {
        ViewInfo holder = getViewHolder(view);
        return holder != null && holder.hasAttribute(key);
    }

    /**
     * The index is stored as a boxed Integer in a tag, so this returns null for a view that was
     * never given one.
     */
    public static Integer getViewIndex(View view) {
        return (Integer) view.getTag(R.attr.actionModeCopyDrawable);
    }

    public static void setViewIndex(View view, int index) {
        view.setTag(R.attr.actionModeCopyDrawable, index);
    }

    public static void applyAttributes(View view, JsonMap data) {
        if (view == null) return;
        JsonMap attrs = getAttributes(data);
        if (attrs == null) return;
        getViewHolder(view).applyAttributes(attrs);
    }

    public static void setViewProperty(View view, String key, Object value) {
        getViewHolder(view).setProperty(key, value);
    }

    /**
     * Returns the generated id from assignViewId, which is stored apart from the ViewInfo id that
     * getViewId reads.
     */
    public static String getViewIdTag(View view) {
        return (String) view.getTag(R.attr.actionModeCloseDrawable);
    }

    /**
     * Attaches a ViewInfo the first time it is asked for, so getViewId, setViewType and the other
     * accessors that go through here get a holder. getViewData reads the tag directly instead and
     * returns null if none exists yet.
     */
    public static ViewInfo getViewHolder(View view) {
        ViewInfo holder = (ViewInfo) view.getTag(R.attr.actionModeBackground);
        if (holder == null) {
            view.setTag(R.attr.actionModeBackground, holder = new ViewInfo());
        }
        return holder;
    }

    private static String nextUniqueId(String prefix) {
        idCounter += 1;
        return prefix + "_t_" + idCounter;
    }

    /**
     * Returns the text before the first underscore, so "btn_t_3" gives "btn"; an id with no
     * underscore makes indexOf return -1 and substring throw.
     */
    public static String getPrefix(String id) {
        return id.substring(0, id.indexOf('_'));
    }

    public static boolean isTextNode(String type) {
        return type != null && "#text".equals(type);
    }

    /**
     * The string id is kept in a tag and its hashCode becomes the numeric View id.
     */
    public static void assignViewId(View view, String prefix) {
        String id = nextUniqueId(prefix);
        view.setTag(R.attr.actionModeCloseDrawable, id);
        view.setId(id.hashCode());
    }

    public static ViewData getViewData(View view) {
        ViewInfo holder = (ViewInfo) view.getTag(R.attr.actionModeBackground);
        return holder != null ? holder.getViewData(): null;
    }

    /**
     * The BindingMap has its own tag, separate from ViewInfo; createView fills it and bindData
     * reads it through getBindings.
     */
    public static void setBindings(View view, BindingMap bindings) {
        view.setTag(R.attr.actionMenuTextColor, bindings);
    }

    public static BindingMap getBindings(View view) {
        return (BindingMap) view.getTag(R.attr.actionMenuTextColor);
    }

}
