package dogma.djm.resource;

/**
 * A web page named by a resource definition store: a description and a URL.
 */
public class WebPage extends ResourceLink {
}
