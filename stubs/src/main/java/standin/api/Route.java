package standin.api;

/**
 * Part of the stand-in API server (see ApiServer): the handler of one URL path. The returned object
 * (Map/List/JsonElement) is sent as JSON, UTF-8; a String is sent as it is.
 */
public interface Route {
	Object handle(Req req) throws Exception;
}
