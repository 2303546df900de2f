/*
 * Reads one application definition from a ResourceParser into its fields: description, codebase,
 * type, categories, parameter names, requirement name, output and display modes, and SMP support.
 * It then splits the definition's name into dot-separated parts. After parsing, resolve uses the
 * shared store to turn parameter names and the requirement name into ParameterAttrib and
 * ApplicationReq objects, so it must come after parse once the store holds every definition.
 * Custom serialization carries the parsed fields and the resolved requirement but drops the
 * description and both parameter lists. Getters expose the results, and a mode value of -1 means
 * the attribute was never given.
 */
package dogma.djm.resource;

import dogma.stdio.OutStream;
import dogma.stdio.OutStreamDisplayer;

import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ApplicationAttrib extends ResourceDef implements Serializable {

    /**
     * parse maps the "type" word "dynamic" to 1 and "MPIJ" to 2, and any other word to 0. Because
     * 0 is also the int default, an absent "type" attribute reads as AT_STATIC.
     */
    public static final int AT_STATIC = 0;
    public static final int AT_DYNAMIC_OBJECT_GROUP = 1;
    public static final int AT_MPIJ = 2;
    
    private static final boolean debug = false;

    /**
     * Holds the dot-separated parts of the name, filled by findPackages at the end of parse or
     * restored by readObject.
     */
    public String[] packages;
    /**
     * Holds the words of the "category" attribute. It stays null when that attribute is absent,
     * which is why toString checks it for null.
     */
    public String[] types;
    public String description;
    /**
     * Filled by resolve with ParameterAttrib objects in the same order as parameterNames.
     */
    public Vector parameters;
    public Vector parameterNames;
    ApplicationReq appReq;
    public String appReqName;
    private String codebase;
    private int type;
    /**
     * Each mode is an index into a text table from OutStream or OutStreamDisplayer, or -1 when the
     * attribute was absent.
     */
    private int nodeOutputMode = -1;
    private int nodeDisplayMode = -1;
    private int primaryNodeOutputMode = -1;
    private int primaryNodeDisplayMode = -1;
    private boolean supportsSMP = false;

    /**
     * The write order must match readObject exactly. description, parameters and parameterNames
     * are not written, so they are null after deserialization. The name is handled by ResourceDef.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.writeObject(packages);
        out.writeObject(types);
        out.writeObject(appReq);
        out.writeObject(appReqName);
        out.writeObject(codebase);
        out.writeInt(type);
        out.writeInt(nodeOutputMode);
        out.writeInt(nodeDisplayMode);
        out.writeInt(primaryNodeOutputMode);
        out.writeInt(primaryNodeDisplayMode);
        out.writeBoolean(supportsSMP);
    }

    /**
     * Reads in the order writeObject writes. Afterwards parameterNames and parameters are null
     * until resolve creates them again.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        packages = (String[]) in.readObject();
        types = (String[]) in.readObject();
        appReq = (ApplicationReq) in.readObject();
        appReqName = (String) in.readObject();
        codebase = (String) in.readObject();
        type = in.readInt();
        nodeOutputMode = in.readInt();
        nodeDisplayMode = in.readInt();
        primaryNodeOutputMode = in.readInt();
        primaryNodeDisplayMode = in.readInt();
        supportsSMP = in.readBoolean();
    }

    public ApplicationReq getReq() {
        return(appReq);
    }

    public String getCodebase() {
        return(codebase);
    }

    public int getType() {
        return(type);
    }

    /**
     * Splits the name on dots, so "a.b.C" gives {"a", "b", "C"}. The name is only known after
     * beginParse.
     */
    private void findPackages() {
        StringTokenizer st = new StringTokenizer(name,".");
        String t;
        int i = 0;

        // The array is sized before any token is taken. StringTokenizer skips empty tokens, so
        // "a..b" gives {"a", "b"}, and an empty name gives a zero-length array.
        packages = new String[st.countTokens()];

        while (st.countTokens() > 0) {
            t = st.nextToken();
            packages[i++] = t;
        }
    }

    /**
     * Each attribute is a keyword followed by its value. Single-word values are followed by an
     * explicit ';', while list-valued attributes are read through addWordsToVector.
     */
    public void parse(ResourceParser st) throws ParseException {
        String attribName;

        // Starts as an empty list, so getNumParameters and toString still work when no
        // "parameters" attribute appears.
        parameterNames = new Vector();

        beginParse(st);

        while(!st.endOfDefPending()) {
            // A word that matches no branch below is dropped, and the next loop pass reads the
            // following word as an attribute name.
            attribName = st.parseWord();

            if (attribName.equals("description")) {
                Vector v = new Vector();
                st.addWordsToVector(v);
                // Each word is followed by a newline, so the words "Runs" and "fast" give
                // "Runs\nfast\n".
                StringBuffer b = new StringBuffer();
                for (int i=0;i<v.size();i++) {
                    b.append((String) v.elementAt(i));
                    b.append('\n');
                }
                description = b.toString();
            } else if (attribName.equals("codebase")) {
                codebase = st.parseWord();
                st.parseChar(';');
            } else if (attribName.equals("type")) {
                String s = st.parseWord();
                st.parseChar(';');
                // Any word other than "dynamic" or "MPIJ" quietly means AT_STATIC.
                if (s.equals("dynamic")) {
                    type = AT_DYNAMIC_OBJECT_GROUP;
                } else if (s.equals("MPIJ")) {
                    type = AT_MPIJ;
                } else {
                    type = AT_STATIC;
                }
            } else if (attribName.equals("category")) {
                Vector v = new Vector();
                st.addWordsToVector(v);
                types = new String[v.size()];
                for(int i=0;i<v.size();i++) {
                    types[i] = (String) v.elementAt(i);
                }
            } else if (attribName.equals("parameters")) {
                // A second "parameters" attribute replaces the earlier list rather than extending
                // it.
                parameterNames = new Vector();
                st.addWordsToVector(parameterNames);
            } else if(attribName.equals("applicationReq")) {
                appReqName = st.parseWord();
                st.parseChar(';');
            } else if (attribName.equals("primaryNodeOutputMode")) {
                String s = st.parseWord();
                st.parseChar(';');
                // A word not found in the mode table falls back to index 0. The field stays at -1,
                // meaning "not set", only when the attribute is absent.
                primaryNodeOutputMode = 0;
                // The search stops at the first match, so a word equal to the entry at index 2
                // sets the mode to 2.
                for (int i=0;i<OutStream.remoteOutputModeText.length;i++) {
                    if (s.equals(OutStream.remoteOutputModeText[i])) {
                        primaryNodeOutputMode = i;
                        break;
                    }
                }
            } else if (attribName.equals("primaryNodeDisplayMode")) {
                String s = st.parseWord();
                st.parseChar(';');
                primaryNodeDisplayMode = 0;
                for (int i=0;i<OutStreamDisplayer.displayModeText.length;i++) {
                    if (s.equals(OutStreamDisplayer.displayModeText[i])) {
                        primaryNodeDisplayMode = i;
                        break;
                    }
                }
            } else if (attribName.equals("nodeOutputMode")) {
                String s = st.parseWord();
                st.parseChar(';');
                nodeOutputMode = 0;
                for (int i=0;i<OutStream.remoteOutputModeText.length;i++) {
                    if (s.equals(OutStream.remoteOutputModeText[i])) {
                        nodeOutputMode = i;
                        break;
                    }
                }
            } else if (attribName.equals("nodeDisplayMode")) {
                String s = st.parseWord();
                st.parseChar(';');
                nodeDisplayMode = 0;
                for (int i=0;i<OutStreamDisplayer.displayModeText.length;i++) {
                    if (s.equals(OutStreamDisplayer.displayModeText[i])) {
                        nodeDisplayMode = i;
                        break;
                    }
                }
            } else if (attribName.equals("supportsSMP")) {
                // If the attribute appears more than once, the last value wins. setSupportsSMP can
                // override it later.
                supportsSMP = st.parseBoolean();
                st.parseChar(';');
            }
        }

        // findPackages must come after beginParse has set the name.
        endParse(st);

        findPackages();
    }

    /**
     * Builds five newline-terminated lines: name, description, parameter names, packages and
     * categories. A null description is appended by StringBuffer as the text "null".
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(name);
        b.append('\n');
        b.append(description);
        b.append('\n');
        // Unlike packages and types, parameterNames is read without a null check.
        for (int i=0;i<parameterNames.size();i++) {
            b.append(parameterNames.elementAt(i));
            b.append(' ');
        }
        b.append('\n');
        for (int i=0;packages != null && i<packages.length;i++) {
            b.append(packages[i]);
            b.append(' ');
        }
        b.append('\n');
        for (int i=0;types != null && i<types.length;i++) {
            b.append(types[i]);
            b.append(' ');
        }
        b.append('\n');
        return(b.toString());
    }

    /**
     * Must run after parse, once the store holds every definition. Each parameter name and the
     * application requirement name must be found there, or a ResolutionException is thrown.
     */
    void resolve() throws ResolutionException {
        // Covers an object restored by readObject, where parameterNames is null.
        if (parameterNames == null) {
            parameterNames = new Vector();
        }
        
        // Rebuilt from scratch on each call, so repeated calls do not duplicate parameters.
        parameters = new Vector();
        
        int i;
        ParameterAttrib p;
        
        for (i=0;i<parameterNames.size();i++) {
            // The first name missing from the store aborts the loop. Parameters then keeps only
            // the entries found before it.
            p = store.getParameterAttribByName((String) parameterNames.elementAt(i));
            if (p == null) {
                throw new ResolutionException("App " + name + " couldn't find parameter " + (String) parameterNames.elementAt(i));
            }
            parameters.addElement(p);
        }
        
        if (appReqName != null) {
            appReq = store.getApplicationReqByName(appReqName);
            if (appReq == null) {
                throw new ResolutionException("Unable to find Application " +
                    "Requirement: " + appReqName + " defined by application " +
                    name);
            }
            
            // The requirement text is appended to the description, so calling resolve twice would
            // append it twice.
            if (description != null) {
                // For example, description "Runs\n" becomes "Runs\n\nApplication Requirements:\n"
                // followed by appReq's string form.
                description = description + "\nApplication Requirements:\n" + appReq;
            } else {
                description = "\nApplication Requirements:\n" + appReq;
            }
            
        } else {
            // With no applicationReq attribute, the store's "default" requirement is used.
            appReq = store.getApplicationReqByName("default");
        }
    }

    public Vector getParameters() {
        return(parameters);
    }

    /**
     * Counts the names gathered by parse, not resolved parameters, so it works before resolve.
     */
    public int getNumParameters() {
        return(parameterNames.size());
    }

    /**
     * n must be between 0 and getNumParameters() - 1, otherwise Vector.elementAt throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getParameterName(int n) {
        return((String) parameterNames.elementAt(n));
    }
    
    public int getPrimaryNodeDisplayMode() {
        return(primaryNodeDisplayMode);
    }

    public int getPrimaryNodeOutputMode() {
        return(primaryNodeOutputMode);
    }

    public int getNodeDisplayMode() {
        return(nodeDisplayMode);
    }

    public int getNodeOutputMode() {
        return(nodeOutputMode);
    }

    /**
     * -1 is the "not set" marker. Parsed values are always at least 0.
     */
    public boolean primaryNodeOutputModeSet() {
        return(primaryNodeOutputMode >= 0);
    }

    /**
     * There is no matching check for the display modes. Callers compare getNodeDisplayMode or
     * getPrimaryNodeDisplayMode with -1 themselves.
     */
    public boolean nodeOutputModeSet() {
        return(nodeOutputMode >= 0);
    }
    
    public boolean supportsSMP() {
        return(supportsSMP);
    }
    
    /**
     * This value is written by writeObject, so a change made here survives serialization.
     */
    public void setSupportsSMP(boolean b) {
        supportsSMP = b;
    }
}
