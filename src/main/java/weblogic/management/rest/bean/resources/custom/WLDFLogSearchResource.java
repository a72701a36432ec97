/*
 * Streams diagnostic log records from a WLDFDataAccessRuntimeMBean in reply to a JSON POST body,
 * as JSON from the inherited action or as plain text from the extra POST method. Both routes call
 * search. It builds Args right away, which checks the body and settles the time range, limit and
 * query. The actual bean call waits in a StreamingOutput callback that runs when the response body
 * is written. A fromId selects record-based streaming and otherwise a time range is used. Query
 * parse failures from the bean become 400 responses.
 */
package weblogic.management.rest.bean.resources.custom;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.codehaus.jettison.json.JSONObject;

import weblogic.diagnostics.query.QueryParsingException;
import weblogic.management.ManagementException;
import weblogic.management.rest.bean.model.custom.WLDFLogSearchRequestBodyModel;
import weblogic.management.rest.bean.utils.custom.MessageUtils;
import weblogic.management.rest.lib.bean.resources.CustomActionResource;
import weblogic.management.runtime.WLDFDataAccessRuntimeMBean;

public class WLDFLogSearchResource extends CustomActionResource {

	/**
	 * Body keys: lastMinutes cannot be combined with since, until or fromId, and since cannot be
	 * combined with fromId.
	 */
	private static final String PROP_SINCE = "since";
	private static final String PROP_UNTIL = "until";
	private static final String PROP_LAST_MINUTES = "lastMinutes";
	private static final String PROP_FROM_ID = "fromId";
	private static final String PROP_LIMIT = "limit";
	private static final String PROP_QUERY = "query";

	/**
	 * Passed unchanged to the bean's streaming calls as the output format.
	 */
	private static final String FORMAT_TEXT = "txt";
	private static final String FORMAT_JSON = "json";

	/**
	 * Second POST entry point for clients that accept text/plain; the inherited act path serves
	 * JSON.
	 */
	@POST
	@Consumes("application/json")
	@Produces("text/plain")
	public Response jaxrsPostText(JSONObject params) throws Exception {
		return search(params, FORMAT_TEXT);
	}

	@Override
	protected Response act(JSONObject params) throws Exception {
		return search(params, FORMAT_JSON);
	}

	private Response search(final JSONObject params, final String format) throws Exception {
		// Built before the stream, so bad input fails the request at once instead of after the 200
		// status has been committed by streaming.
		final Args args = new Args(params);
		// write runs later, when the container serializes the response, so the bean lookup and
		// every bean error happen inside it.
		StreamingOutput stream = new StreamingOutput() {
			public void write(OutputStream os) throws IOException, WebApplicationException {
				try {
					WLDFDataAccessRuntimeMBean mb = (WLDFDataAccessRuntimeMBean)invocationContext().bean();
					// Record-based streaming ignores beginTime; Args has already rejected since
					// and lastMinutes alongside fromId, but until still bounds the end.
					if (params.has(PROP_FROM_ID)) {
						mb.streamDiagnosticDataFromRecord(os,
								args.getFromId(),
								args.getEndTime(),
								args.getQuery(),
								format,
								args.getLimit());
					}
					else {
						mb.streamDiagnosticData(os,
								args.getBeginTime(),
								args.getEndTime(),
								args.getQuery(),
								format,
								args.getLimit());
					}
					// Pushes buffered output to the client before write returns.
					os.flush();
				}
				catch (Exception e) {
					// Errors already mapped to HTTP responses, such as a bad request, pass through
					// unchanged.
					if (e instanceof WebApplicationException) {
						throw (WebApplicationException)e;
					}
					// A failure counts as the client's fault only when a ManagementException wraps
					// a QueryParsingException; other exceptions go to internalServerError.
					if (e instanceof ManagementException) {
						Throwable c = e.getCause();
						if (c instanceof QueryParsingException) {
							throw badRequest(MessageUtils.customBeanFormatter(getRequest()).msgSearchLogInvalidQuery(
									args.getQuery(),
									c.getLocalizedMessage()));
						}
					}
					internalServerError(e);
				}
			}
		};
		Response.ResponseBuilder bldr = Response.ok(stream);
		// The streaming header is added only to JSON responses, and only when the request header
		// value parses as true, case-insensitively, by Boolean.valueOf.
		if (FORMAT_JSON.equals(format)) {
			if (Boolean.valueOf(getRequest().getHeader("X-Return_Json_Streaming_Allowed_Header"))) {
				bldr.header("X-Json-Streaming_Allowed", "true");
			}
		}
		return bldr.build();
	}

	/**
	 * Holds the parsed body. Without since or lastMinutes the range starts at 0, and without until
	 * it is open-ended. A fromId of -1 means it was not given, and limit is always at least 1 once
	 * the constructor returns.
	 */
	private class Args {

		private long beginTime = 0; // msec since Epoch
		/**
		 * Long.MAX_VALUE leaves the search unbounded at the end when until is absent.
		 */
		private long endTime = Long.MAX_VALUE;

		private long fromId = -1;
		private String query = null;
		private long limit = -1;

		private long getBeginTime() {
			return beginTime;
		}

		private long getEndTime() {
			return endTime;
		}

		private long getFromId() {
			return fromId;
		}

		private String getQuery() {
			return query;
		}

		private long getLimit() {
			return limit;
		}

		private Args(JSONObject params) throws Exception {
			// Model validation runs first, so the key checks below can assume well-typed fields.
			validateModel(WLDFLogSearchRequestBodyModel.class, params);
			if (params.has(PROP_LAST_MINUTES)) {
				if (params.has(PROP_SINCE) || params.has(PROP_UNTIL) || params.has(PROP_FROM_ID)) {
					throw badRequest(MessageUtils.customBeanFormatter(getRequest()).msgSearchLogIncompatibleWithLastMinutes());
				}
				long lastMinutes = params.getLong(PROP_LAST_MINUTES);
				if (lastMinutes <= 0) {
					throw badRequest(formatter().msgFieldLessThanMin(PROP_LAST_MINUTES, 1.0));
				}
				// Example: lastMinutes 15 gives 15*60*1000 = 900000 ms, so beginTime = now −
				// 900000 and endTime stays unbounded.
				long lastMillis = lastMinutes * 60 * 1000;
				beginTime = System.currentTimeMillis() - lastMillis;
			}
			else {
				if (params.has(PROP_SINCE)) {
					if (params.has(PROP_FROM_ID)) {
						throw badRequest(MessageUtils.customBeanFormatter(getRequest()).msgSearchLogIncompatibleWithSince());
					}
					beginTime = parseDateTime(params, PROP_SINCE);
				}
				else if (params.has(PROP_FROM_ID)) {
					// fromId is read only when since is absent, and until may still be combined
					// with it.
					fromId = params.getLong(PROP_FROM_ID);
				}
				if (params.has(PROP_UNTIL)) {
					endTime = parseDateTime(params, PROP_UNTIL);
				}
			}
			// limit is required; 0 or a negative value is rejected with the same minimum-of-1
			// message as lastMinutes.
			if (params.has(PROP_LIMIT)) {
				limit = params.getLong(PROP_LIMIT);
				if (limit <= 0) {
					throw badRequest(formatter().msgFieldLessThanMin(PROP_LIMIT, 1.0));
				}
			}
			else {
				throw badRequest(formatter().msgMissingRequiredField(PROP_LIMIT));
			}
			if (params.has(PROP_QUERY)) {
				query = params.getString(PROP_QUERY);
			}
		}

		/**
		 * Tries the pattern with three, then two, then one X offset letter, matching ISO 8601
		 * offsets with colon, without colon, and hours only. Only when all three fail is the raw
		 * value reported as badly formatted.
		 */
		private long parseDateTime(JSONObject params, String field) throws Exception {
			String value = params.getString(field);
			try {
				return parseDateTime("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", value);
			}
			catch (ParseException e1) {
				try {
					return parseDateTime("yyyy-MM-dd'T'HH:mm:ss.SSSXX", value);
				}
				catch (ParseException e2) {
					try {
						return parseDateTime("yyyy-MM-dd'T'HH:mm:ss.SSSX", value);
					}
					catch (ParseException e3) {
						throw badRequest(MessageUtils.customBeanFormatter(getRequest()).msgIncorrectlyFormattedDateTime(
								field, value));
					}
				}
			}
		}

		private long parseDateTime(String format, String value) throws ParseException {
			// A new formatter each call, since SimpleDateFormat keeps mutable state; parse(String)
			// reads from the start and may leave trailing text unused.
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			return formatter.parse(value).getTime();
		}
	}

}
