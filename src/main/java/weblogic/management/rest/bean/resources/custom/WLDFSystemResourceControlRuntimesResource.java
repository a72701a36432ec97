/*
 * Accepts a multipart form holding a JSON model part and a descriptor file part, and turns it into
 * an ordinary JSON POST. The model is checked through WLDFSystemResourceControlModel, and only
 * name and enabled are taken from it. The descriptor part is read as UTF-8 text. All three values
 * go through RestInvoker to the sub-URI named by the collection's property type, and that call's
 * response is copied back to the caller.
 */
package weblogic.management.rest.bean.resources.custom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonUtil;
import org.glassfish.admin.rest.utils.MultipartRequestMap;

import weblogic.management.rest.bean.model.custom.WLDFSystemResourceControlModel;
import weblogic.management.rest.lib.bean.resources.BeanCollectionResource;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.RestInvoker;

public class WLDFSystemResourceControlRuntimesResource extends BeanCollectionResource {

	/**
	 * Form part names; MetaData for this resource uses the same constants when describing the
	 * upload.
	 */
	public static final String PROP_MODEL = "model";
	public static final String PROP_DESCRIPTOR = "descriptor";

	public static final String PROP_NAME = "name";
	public static final String PROP_ENABLED = "enabled";

	@POST
	@Consumes("multipart/form-data")
	@Produces("application/json")
	public Response jaxrsMultiPartPost() throws Exception {
		MultipartRequestMap map = new MultipartRequestMap(getRequest());
		JSONObject entity = new JSONObject(map.getStringParameter(PROP_MODEL));
		// The raw model JSON is converted to the typed model and back, and only name and enabled
		// are then read from the result.
		JSONObject trimmedEntity = getJsonModel(
				getTypedModel(WLDFSystemResourceControlModel.class, entity));

		String name = JsonUtil.getString(trimmedEntity, PROP_NAME);
		boolean enabled = JsonUtil.optBoolean(trimmedEntity, PROP_ENABLED);

		// The whole descriptor is held in memory as one string so it can travel inside the JSON
		// params.
		String descriptor = readEntireFile(
				new InputStreamReader(map.getInputStream(PROP_DESCRIPTOR), "UTF-8"));

		JSONObject params = new JSONObject();

		JsonUtil.put(params, PROP_NAME, name);
		JsonUtil.put(params, PROP_ENABLED, Boolean.valueOf(enabled));
		JsonUtil.put(params, PROP_DESCRIPTOR, descriptor);

		InvocationContext ic = invocationContext();

		// Keeps the caller's query parameters, undecoded, on the forwarded request.
		RestInvoker.ResponseWrapper rw = RestInvoker.post(
				ic,
				PathUtils.getSubUri(
						ic,
						getPropertyType().getName()
						).toString(),
				params,
				ic.uriInfo().getQueryParameters(false));
		return RestInvoker.copyResponse(getRequest(), rw, null);
	}

	/**
	 * Every line, including the last, ends with "\n", so a file with no final newline gains one. A
	 * read error is thrown, so no partial descriptor is forwarded.
	 */
	private static String readEntireFile(Reader r) throws IOException {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			br = new BufferedReader(r);
			String line = br.readLine();
			while (line != null) {
				sb.append(line).append("\n");
				line = br.readLine();
			}
		}
		finally {
			// A close failure is ignored because the content has already been collected into sb;
			// closing br also closes the wrapped reader.
			if (br != null) {
				try {
					br.close();
				}
				catch (IOException e) {
					// ignore
				}
			}
		}
		return sb.toString();
	}

}
