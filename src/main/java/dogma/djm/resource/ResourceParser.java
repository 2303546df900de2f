package dogma.djm.resource;

import dogma.djm.ConfigManagerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.util.Vector;

/**
 * Reads resource definition files. A file holds statements of two kinds:
 * <pre>
 *   name storeName;
 *   keyword defName { attribute value ... ; ... }
 * </pre>
 * Each definition parses its own attributes through this parser. Names that a definition
 * refers to are resolved once the whole file has been read.
 */
public class ResourceParser {

    private GenericTokenizer tokenizer;

    GenericTokenizer getGenericTokenizer() {
        return tokenizer;
    }

    /**
     * Reads a definition's name and its opening brace.
     * @return the name
     */
    String startDef() throws ParseException {
        String name = parseWord();
        if (tokenizer.ttype == StreamTokenizer.TT_EOF)
            throw new ParseException("Expected a definition name", tokenizer);
        if (!parseWord().equals("{"))
            throw new ParseException("Expected {", tokenizer);
        return name;
    }

    /**
     * @return true when the next token is the closing brace or the end of the file
     */
    boolean endOfDefPending() throws ParseException {
        int ttype = peek();
        return ttype == StreamTokenizer.TT_EOF ||
            (ttype == StreamTokenizer.TT_WORD && tokenizer.sval.equals("}"));
    }

    // The type of the next token, which is left to be read
    private int peek() throws ParseException {
        try {
            int ttype = tokenizer.nextToken();
            tokenizer.pushBack();
            return ttype;
        } catch (IOException e) {
            throw new ParseException(e, tokenizer);
        }
    }

    void endDef() throws ParseException {
        if (!parseWord().equals("}"))
            throw new ParseException("Expected }", tokenizer);
    }

    String parseWord() throws ParseException {
        return tokenizer.parseWord();
    }

    void parseChar(char c) throws ParseException {
        tokenizer.parseChar(c);
    }

    int parseInt() throws ParseException {
        return tokenizer.parseInt();
    }

    boolean parseBoolean() throws ParseException {
        return tokenizer.parseBoolean();
    }

    /**
     * Adds the words up to the next ';', which it reads too.
     */
    void addWordsToVector(Vector v) throws ParseException {
        while (!nextIsSemicolon()) {
            if (!tokenizer.nextTokenIsWord())
                throw new ParseException("Expected a word or ;", tokenizer);
            v.addElement(parseWord());
        }
    }

    /**
     * Adds the integers up to the next ';', which it reads too.
     */
    void addIntsToVector(Vector v) throws ParseException {
        while (!nextIsSemicolon())
            v.addElement(new Integer(parseInt()));
    }

    private boolean nextIsSemicolon() throws ParseException {
        if (!tokenizer.nextTokenIs(';'))
            return false;
        parseChar(';');
        return true;
    }

    /**
     * Reads a resource definition file into a new store and resolves the names it refers to.
     * The stream is closed.
     */
    public static ResourceDefStore readResourceDefStore(InputStream in, ConfigManagerImpl cm)
        throws ParseException, ResolutionException {
        try {
            ResourceParser p = new ResourceParser(in);
            ResourceDefStore store = new ResourceDefStore(cm);
            store.setName("unnamed");
            while (p.peek() != StreamTokenizer.TT_EOF) {
                String keyword = p.parseWord();
                if (keyword.equals("name")) {
                    store.setName(p.parseWord());
                    p.parseChar(';');
                } else if (keyword.equals("application")) {
                    ApplicationAttrib def = new ApplicationAttrib();
                    def.parse(p);
                    store.addApplicationAttrib(def);
                } else if (keyword.equals("parameter")) {
                    ParameterAttrib def = new ParameterAttrib(cm);
                    def.parse(p);
                    store.addParameterAttrib(def);
                } else if (keyword.equals("applicationReq")) {
                    ApplicationReq def = new ApplicationReq();
                    def.parse(p);
                    store.addApplicationReq(def);
                } else if (keyword.equals("nodeList")) {
                    NodeList def = new NodeList();
                    def.parse(p);
                    store.addNodeList(def);
                } else if (keyword.equals("nodeContract")) {
                    NodeContract def = new NodeContract();
                    def.parse(p);
                    store.addNodeContract(def);
                } else if (keyword.equals("nativeApp")) {
                    NativeApp def = new NativeApp();
                    def.parse(p);
                    store.addNativeApp(def);
                } else if (keyword.equals("cluster")) {
                    ClusterAttrib def = new ClusterAttrib();
                    def.parse(p);
                    store.addClusterAttrib(def);
                } else if (keyword.equals("family")) {
                    FamilyAttrib def = new FamilyAttrib();
                    def.parse(p);
                    store.addFamilyAttrib(def);
                } else if (keyword.equals("resourceLink")) {
                    ResourceLink def = new ResourceLink();
                    def.parse(p);
                    store.addResourceLink(def);
                } else if (keyword.equals("webPage")) {
                    WebPage def = new WebPage();
                    def.parse(p);
                    store.addWebPage(def);
                } else
                    throw new ParseException("Unknown definition: " + keyword, p.tokenizer);
            }
            // Definitions may refer to ones that come later in the file
            store.resolve();
            return store;
        } finally {
            try {
                in.close();
            } catch (IOException e) { }
        }
    }

    ResourceParser(InputStream in) {
        tokenizer = new GenericTokenizer(in);
    }
}
