/*
 * Runs a server-runtime search on each server of a fanout and, when the request asks to merge
 * across servers, folds the per-server results into one. A leaf worker searches one server, either
 * in-process through a resilient local call or by POST to that server's serverRuntime/search,
 * using a query reduced to plain field names plus identity and the mergeOn field. With merging on,
 * each leaf rewrites its bean into merge form: listed fields become objects carrying
 * values/min/max/total/count, and collection children become objects keyed by _mergeId.
 * consolidateResponse then merges every non-failed server response into the first one and appends
 * failed servers after it, while fanout workers forward the whole request to another server's
 * fanoutSearchServerRuntimes endpoint.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.rest.bean.utils.custom.FanoutUtils;
import weblogic.management.rest.bean.utils.custom.LocalResilientInvoker;
import weblogic.management.rest.bean.utils.custom.MessageUtils;
import weblogic.management.rest.lib.bean.utils.ResiliencyUtils;
import weblogic.management.rest.lib.bean.utils.RestInvoker;
import weblogic.management.rest.lib.utils.ServerUtils;

public class FanoutSearchServerRuntimesResource extends AbstractFanoutResource
{
   @Override
   protected void consolidateResponse(RestJsonResponseBody rb, JSONObject query) throws Exception
   {
      // The fanout entity must hold response.items, or getJSONObject/getJSONArray throws; without
      // merging, the per-server items are left exactly as the workers returned them.
      JSONObject entity   = rb.getEntity();
      JSONObject response = entity.getJSONObject("response");
      JSONArray  items    = response.getJSONArray("items");
      if (FanoutUtils.isMergeAcrossServers(
             invocationContext(), query))
      {
         response.put("items", mergeServerRuntimes(items, query));
      }
   }

 /**
  * The result holds at most one merged item, followed by the failed items in input order. For
  * example, [A ok, B failed, C ok] becomes [{response: A with C merged in}, B]. The first good
  * response object is itself the merge target and is changed in place. Empty input gives an empty
  * array, and all-failed input gives only the failed items.
  */
 private JSONArray mergeServerRuntimes(JSONArray items, JSONObject query)
   throws Exception
   {
      JSONArray  mergedItems  = new JSONArray();
      JSONArray  failedItems  = new JSONArray();
      JSONObject mergedResp   = null;
      for (int i = 0; i < items.length(); i++)
      {
         JSONObject item = items.getJSONObject(i);
         if (JsonUtil.optBoolean(item, "serverFailed"))
         {
            failedItems.put(item);
         }
         else
         {
            JSONObject resp = item.getJSONObject("response");
            if (mergedResp == null)
            {
               mergedResp = resp;
            }
            else
            {
               mergeItems(mergedResp, resp, query);
            }
         }
      }

      if (mergedResp != null)
      {
         JSONObject mergedItem = new JSONObject();
         mergedItem.put("response", mergedResp);
         mergedItems.put(mergedItem);
      }

      for (int i = 0; i < failedItems.length(); i++)
      {
         mergedItems.put(failedItems.get(i));
      }

      return mergedItems;
   }

   /**
    * Messages, then properties, then children are merged; mergeChildren and
    * mergeCollectionChildren call back here, so nested beans merge recursively with their own
    * sub-query.
    */
   private void mergeItems(JSONObject toItem, JSONObject fromItem, JSONObject query)
      throws Exception
   {
      mergeMessages(toItem, fromItem);
      mergeProperties(toItem, fromItem, query);
      mergeChildren(toItem, fromItem, query);
   }

   /**
    * Appends the source messages to the target list. For example, [m1] plus [m2, m3] gives [m1,
    * m2, m3]. If the target has no list, it takes the source's array object itself.
    */
   private void mergeMessages(JSONObject toItem, JSONObject fromItem)
      throws Exception
   {

      JSONArray fromMessages = fromItem.optJSONArray("messages");
      if (fromMessages == null)
      {
         return;
      }

      JSONArray toMessages = toItem.optJSONArray("messages");
      if (toMessages == null)
      {
         toItem.put("messages", fromMessages);
         return;
      }

      for (int i = 0; i < fromMessages.length(); i++)
      {
         toMessages.put(fromMessages.getJSONObject(i));
      }
   }

   /**
    * Without a fields list, only missing keys are copied, so the first server's value wins. With a
    * fields list, each listed field is combined according to its flags.
    */
   private void mergeProperties(JSONObject toItem, JSONObject fromItem, JSONObject query) throws Exception
   {
      JSONArray fields = query.optJSONArray("fields");
      if (fields == null)
      {
         // this is the super simple case where we just blindly copy everything
         // that isn't already there and that isn't a child over to the result.
         mergeAllProperties(toItem, fromItem, query);
      }
      else
      {
         mergeExplicitProperties(toItem, fromItem, fields, query);
      }
   }

   /**
    * Keys named under query.children are skipped here because mergeChildren handles them with
    * their own sub-queries.
    */
   private void mergeAllProperties(JSONObject toItem, JSONObject fromItem, JSONObject query) throws Exception
   {
      JSONObject children = query.optJSONObject("children");
      for (Iterator<String> i = fromItem.keys(); i.hasNext();)
      {
         String field = i.next();
         if (fromItem.has(field) &&
             !toItem.has(field) &&
             !isChild(field, children))
         {
            toItem.put(field, fromItem.get(field));
         }
      }
   }

   /**
    * Returns true only when field equals one of the keys of children. A null children object means
    * no field is treated as a child.
    */
   private boolean isChild(String field, JSONObject children) throws Exception
   {
      if (children == null)
      {
         return false;
      }
      for (Iterator<String> i = children.keys(); i.hasNext();)
      {
         String key = i.next();
         if (key.equals(field))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Each fields entry must be an object with a name; that same object also supplies the
    * sameValue/values/min/max/total flags.
    */
   private void mergeExplicitProperties(JSONObject toItem, JSONObject fromItem, JSONArray fields, JSONObject query) throws Exception
   {
      for (int i = 0; i < fields.length(); i++)
      {
         JSONObject fieldQuery = fields.getJSONObject(i);
         mergeProperty(toItem, fromItem, fieldQuery.getString("name"), fieldQuery);
      }
   }

   /**
    * If the property is absent in the source, nothing happens. If it is absent in the target, it
    * is copied. If both have it, the values are combined.
    */
   private void mergeProperty(JSONObject toItem, JSONObject fromItem, String property, JSONObject query) throws Exception
   {
      if (!fromItem.has(property))
      {
         return;
      }
      if (!toItem.has(property))
      {
         toItem.put(property, fromItem.get(property));
      }
      else
      {
         mergePropertyValue(toItem, fromItem, property, query);
      }
   }

   /**
    * With sameValue, the string forms must match or the request fails; on a match the target keeps
    * its value. Otherwise both values must already be in the merge form built by convertField. For
    * example, target {min 2, max 5, total 7, count 2} and source {min 1, max 4, total 4, count 1}
    * give {min 1, max 5, total 11, count 3}.
    */
   private void mergePropertyValue(JSONObject toItem, JSONObject fromItem, String property, JSONObject query) throws Exception
   {
      if (JsonUtil.optBoolean(query, "sameValue"))
      {
         String oldVal = toItem.get(property).toString();
         String newVal = fromItem.get(property).toString();
         if (!oldVal.equals(newVal))
         {
            throw badRequest(MessageUtils.customBeanFormatter(getRequest()).msgMergeNonConstantSameValueProperty(property));
         }
      }

      else
      {
         boolean doValues = JsonUtil.optBoolean(query, "values");
         boolean doMin    = JsonUtil.optBoolean(query, "min");
         boolean doMax    = JsonUtil.optBoolean(query, "max");
         boolean doTotal  = JsonUtil.optBoolean(query, "total");

         // getJSONObject throws if either value is not an object, that is, if it was not converted
         // into merge form.
         JSONObject fromVal = fromItem.getJSONObject(property);
         JSONObject toVal   = toItem.getJSONObject(property);

         if (doValues)
         {
            JSONArray fromValues = fromVal.getJSONArray("values");
            JSONArray toValues   = toVal.getJSONArray("values");
            for (int i = 0; i < fromValues.length(); i++)
            {
              toValues.put(fromValues.get(i));
            }
         }

         if (doMin)
         {
            toVal.put("min", Math.min(fromVal.getDouble("min"), toVal.getDouble("min")));
         }

         if (doMax)
         {
            toVal.put("max", Math.max(fromVal.getDouble("max"), toVal.getDouble("max")));
         }

         if (doTotal)
         {
            toVal.put("total", (fromVal.getDouble("total") + toVal.getDouble("total")));
            // Count starts at 1 per server value in convertField, so the sum tracks how many
            // values make up the total.
            toVal.put("count", (fromVal.getDouble("count") + toVal.getDouble("count")));
         }
      }
   }

   /**
    * A null query, or one without children, merges no children; otherwise each named child is
    * merged with its own sub-query.
    */
   private void mergeChildren(JSONObject toItem, JSONObject fromItem, JSONObject query) throws Exception
   {
      if (query == null)
      {
         return;
      }
      JSONObject children = query.optJSONObject("children");
      if (children == null)
      {
         return;
      }

      for (Iterator<String> i = children.keys(); i.hasNext();)
      {
         String      child      = i.next();
         JSONObject  childQuery = children.getJSONObject(child);
         mergeChildren(toItem, fromItem, child, childQuery);
      }
   }

   /**
    * The checks run in this order: if the source lacks the child, skip; if the target lacks it,
    * copy it, even when null; if the source is null, keep the target; if the target is null, take
    * the source. When both are objects, one without items is a singleton bean merged as an item.
    * One with items holds an object keyed by merge id.
    */
   private void mergeChildren(JSONObject toItem, JSONObject fromItem, String child, JSONObject query) throws Exception
   {
      if (!fromItem.has(child))
      {
         return;
      }
      if (!toItem.has(child))
      {
         toItem.put(child, fromItem.get(child));
         return;
      }
      if (fromItem.isNull(child))
      {
         return;
      }
      JSONObject fromChild = fromItem.getJSONObject(child);
      if (toItem.isNull(child))
      {
         toItem.put(child, fromChild);
         return;
      }

      JSONObject toChild = toItem.getJSONObject(child);
      if (!fromChild.has("items"))
      {
         // aggregate children, but no 'items'. So no collection
         mergeItems(toChild, fromChild, query);
      }
      else
      {
         JSONObject fromChildren = fromChild.getJSONObject("items");
         JSONObject toChildren   = toChild.getJSONObject("items");
         mergeCollectionChildren(toChildren, fromChildren, child, query);
      }
   }

   /**
    * Entries are matched by merge id. For example, target {a, b} and source {b, c} give {a, b
    * merged, c}. Under mergeCollection every id is "same", so the collection collapses to one
    * entry.
    */
   private void mergeCollectionChildren(JSONObject toChildren, JSONObject fromChildren, String child, JSONObject query) throws Exception
   {
      for (Iterator<String> i = fromChildren.keys(); i.hasNext();)
      {
         String id = i.next();

         JSONObject fromChild = fromChildren.getJSONObject(id);
         JSONObject toChild   = toChildren.optJSONObject(id);
         if (toChild == null)
         {
            toChildren.put(id, fromChild);
         }
         else
         {
            mergeItems(toChild, fromChild, query);
         }
      }
   }

  /**
   * The fanout worker relays the whole fanout request to another server; the leaf worker below
   * searches a single server.
   */
  @Override
   protected FanoutWorker createFanoutWorker(String server) throws Exception
   {
      return new SearchServerRuntimesWorker(getRequest(), server);
   }

   @Override
   protected LeafWorker createLeafWorker(String server) throws Exception
   {
      return new SearchServerRuntimeWorker(getRequest(), server);
   }

   private class SearchServerRuntimeWorker extends LeafWorker
   {
      private SearchServerRuntimeWorker(HttpServletRequest request, String server)
      {
         super(request, server);
      }

      /**
       * A null entity is returned unchanged. Otherwise, when merging, the entity is replaced by
       * its merge-form conversion so that consolidateResponse can combine it.
       */
      @Override
      protected FanoutResponse _doWork() throws Exception
      {
         FanoutResponse fr     = isLocal() ? getLocalFanoutResponse() : getRemoteFanoutResponse();
         JSONObject     entity = fr.getJsonEntity();
         if (entity != null)
         {
            if (FanoutUtils.isMergeAcrossServers(
                   invocationContext(), getRequestBody()))
            {
               fr.setEntity(convertToFanoutServerRuntimeEntity(entity));
            }
         }
         return fr;
      }

      private boolean isLocal() throws Exception
      {
         return ServerUtils.getLocalServerName().equals(getServer());
      }

      /**
       * Worked cases: fanout wait 60 with search maxWait 30 raises the search maxWait to 60.
       * Fanout wait 20 with search maxWait 30 and read timeout 40 sets the read timeout to 0. The
       * same happens with search maxWait 0, fanout 20 and timeout 40.
       */
      private FanoutResponse getLocalFanoutResponse() throws Exception
      {
         ResiliencyUtils.ResiliencyConfig rc          = getResiliencyConfig();
         int              fanoutMaxWait    = getFanoutMaxWait();
         int              searchMaxWait    = rc.maxWait();
         int              searchTimeout    = rc.readTimeout();

         //
         // The local search gets its own resiliency config: its max wait is
         // raised to the fanout's max wait when that is larger; otherwise its
         // read timeout is cleared when it exceeds the fanout's max wait.
         //
         if (searchMaxWait > 0 && fanoutMaxWait > searchMaxWait)
         {
            searchMaxWait = fanoutMaxWait;
         }
         else if (fanoutMaxWait > 0 && searchTimeout > fanoutMaxWait)
         {
            searchTimeout = 0;
         }
         // A new config is built with connect timeout 0 and the adjusted values; the one from
         // getResiliencyConfig is only read, never changed.
         rc = new ResiliencyUtils.ResiliencyConfig();
         rc.connectTimeout(0);
         rc.readTimeout   (searchTimeout);
         rc.maxWait       (searchMaxWait);

         LocalSearchInvoker invoker = new LocalSearchInvoker(getRequest());
         return LocalResilientInvoker.invoke(invoker, rc);
      }

      /**
       * Wraps an in-process search on the ServerRuntimeBeanResource sub-resource so that
       * LocalResilientInvoker can run it under the config built above.
       */
      private class LocalSearchInvoker implements LocalResilientInvoker.LocalInvoker<FanoutResponse>
      {
         private HttpServletRequest request;
         private LocalSearchInvoker(HttpServletRequest request)
         {
            this.request = request;
         }

         @Override
         public HttpServletRequest getRequest()
         {
            return request;
         }
         @Override
         public String getDescription()
         {
            return "local server runtime fanout";
         }
         @Override
         public FanoutResponse invoke() throws Exception
         {
            ServerRuntimeBeanResource r =
               getSubResource(ServerRuntimeBeanResource.class);
            return new FanoutResponse(r.search(getServerRuntimeQuery()));
         }
      }


      /**
       * POSTs the reduced query, with this request's query parameters and the worker's resiliency
       * config, to the target server URL plus the version suffix plus /serverRuntime/search.
       */
      private FanoutResponse getRemoteFanoutResponse() throws Exception
      {
         return new  FanoutResponse(
                        RestInvoker.post(
                           invocationContext(),
                          getUrl() + getVersionUrlSuffix() +
                                         "/serverRuntime/search",
                          getServerRuntimeQuery(),
                          getQueryParams(),
                          getResiliencyConfig()));
      }



      /**
       * Without merging, the request body is sent as is. With merging, a clone is reduced instead,
       * because convertToFanoutServerRuntimeEntity later reads getRequestBody expecting field
       * objects with a name and flags.
       */
      private JSONObject getServerRuntimeQuery() throws Exception
      {
         JSONObject originalQuery = getRequestBody();
         if (!FanoutUtils.isMergeAcrossServers(
                 invocationContext(), originalQuery))
         {
            return originalQuery;
         }
         JSONObject query = JsonUtil.cloneJSONObject(originalQuery);
         convertToServerRuntimeQuery(query);
         return query;
      }

      /**
       * Only an entity with identity, which ensureIncludesMergeOn always requests, is treated as a
       * bean and converted; any other entity is returned as cloned.
       */
      private JSONObject convertToFanoutServerRuntimeEntity(JSONObject originalEntity) throws Exception
      {
         JSONObject entity = JsonUtil.cloneJSONObject(originalEntity);
         if (entity.has("identity"))
         {
            convertToFanoutServerRuntimeBean(entity, getRequestBody());
         }
         return entity;
      }

      /**
       * Converts the bean's fields, then every requested child present as an object. A collection
       * child (items array) needs mergeCollection or mergeOn, and its array becomes an object
       * keyed by _mergeId, so duplicates within one server are merged already. For example, items
       * named x, y, x under mergeOn name give {x: merged, y}. A singleton child rejects both rules
       * and is converted recursively.
       */
      private void convertToFanoutServerRuntimeBean(JSONObject bean, JSONObject query) throws Exception
      {
         convertFields(bean, query);
         JSONObject children = query.optJSONObject("children");
         if (children != null)
         {
            for (Iterator<String> i = children.keys(); i.hasNext();)
            {
               String     child      = i.next();
               JSONObject childQuery = children.getJSONObject(child);
               JSONObject value      = bean.optJSONObject(child);
               if (value != null)
               {
                  boolean mergeCollection = JsonUtil.optBoolean(childQuery,"mergeCollection");
                  String mergeOn          = getMergeOn(childQuery);

                  JSONArray childBeansArray = value.optJSONArray("items");
                  if (childBeansArray != null)
                  {
                     // this is a collection

                     if (!mergeCollection && (mergeOn == null))
                     {
                        throw badRequest(
                              MessageUtils.customBeanFormatter(
                                 getRequest()).msgMergeMissingCollectionMergeRule(child));
                     }

                     JSONObject childBeansObject = new JSONObject();
                     // items is replaced before the loop; the loop keeps reading the earlier array
                     // through childBeansArray.
                     value.put("items", childBeansObject);
                     for (int j = 0; j < childBeansArray.length(); j++)
                     {
                        JSONObject collectionChild = childBeansArray.getJSONObject(j);
                        // Each member is converted first so that _mergeId is set. Either merge
                        // rule makes getMergeId return an id or throw, so getString finds it.
                        convertToFanoutServerRuntimeBean(collectionChild, childQuery);
                        String      id            = collectionChild.getString("_mergeId");
                        JSONObject  existingChild = childBeansObject.optJSONObject(id);
                        if (existingChild != null)
                        {
                           mergeItems(existingChild, collectionChild, childQuery);
                        }
                        else
                        {
                           childBeansObject.put(id, collectionChild);
                        }
                     }
                  }
                  else
                  {
                     JSONObject singletonChild = value;
                     if (mergeCollection)
                     {
                        throw badRequest(
                              MessageUtils.customBeanFormatter(
                                 getRequest()).msgMergeCollectionNotSupported(child));
                     }

                     if (mergeOn != null)
                     {
                        throw badRequest(
                              MessageUtils.customBeanFormatter(
                                 getRequest()).msgMergeOnNotSupported(child));
                     }
                     convertToFanoutServerRuntimeBean(singletonChild, childQuery);
                  }
               }
            }
         }
      }

      /**
       * The mergeOn value is read for _mergeId before the field is removed. The field is removed
       * only when it was added by ensureIncludesMergeOn rather than listed in fields. For example,
       * with fields [count] and mergeOn name, name is dropped, while fields [name] keeps it. If
       * the mergeOn field is listed with aggregation flags, it is an object by then and getMergeId
       * rejects it.
       */
      private void convertFields(JSONObject bean, JSONObject query) throws Exception
      {
         String mergeOn      = getMergeOn(query);
         boolean addedMergeOn = (mergeOn != null);
         JSONArray fields    = query.optJSONArray("fields");
         for (int i = 0; fields != null && i < fields.length(); i++)
         {
            JSONObject fieldQuery = fields.getJSONObject(i);
            if (fieldQuery.getString("name").equals(mergeOn))
            {
               addedMergeOn = false;
            }
            convertField(bean, fieldQuery);
         }
         String mergeId = getMergeId(bean, query);
         if (mergeId != null)
         {
            bean.put("_mergeId", mergeId);
         }
         if (addedMergeOn)
         {
            bean.remove(mergeOn);
         }
      }

      /**
       * mergeCollection yields the constant "same", so all members share one key. mergeOn yields
       * the string form of that scalar field, and a missing, null, object or array value is a bad
       * request. With neither rule, the result is null and no _mergeId is set.
       */
      private String getMergeId(JSONObject bean, JSONObject query) throws Exception
      {
         if (JsonUtil.optBoolean(query,"mergeCollection"))
         {
            return "same";
         }
         String mergeOn = getMergeOn(query);
         if (mergeOn == null)
         {
            return null;
         }
         if (!bean.has(mergeOn))
         {
            throw badRequest(
                  MessageUtils.customBeanFormatter(
                      getRequest()).msgMergeOnFieldNotFound(mergeOn));
         }
         if (bean.isNull(mergeOn) ||
             (bean.optJSONObject(mergeOn) != null) ||
             (bean.optJSONArray(mergeOn)  != null))
         {
            throw badRequest(
                  MessageUtils.customBeanFormatter(
                      getRequest()).msgNonComparableMergeOn(mergeOn));
         }

         return bean.get(mergeOn).toString();
      }

      /**
       * A missing field, or one with no flags, is left unchanged. Otherwise the value is replaced
       * by a merge object. For example, 5 with min and total gives {min 5.0, total 5.0, count 1},
       * and values wraps the raw value in a one-element array. A value that getDouble cannot read
       * fails as a non-number property.
       */
      private void convertField(JSONObject bean, JSONObject query) throws Exception
      {
         String field =  query.getString("name");
         if (!bean.has(field))
         {
            return;
         }

         boolean doValues = JsonUtil.optBoolean(query, "values");
         boolean doMin    = JsonUtil.optBoolean(query, "min");
         boolean doMax    = JsonUtil.optBoolean(query, "max");
         boolean doTotal  = JsonUtil.optBoolean(query, "total");

         if (!doValues && !doMin && !doMax && !doTotal)
         {
            return;
         }

         JSONObject newValue = new JSONObject();
         if (doValues)
         {
            JSONArray values = new JSONArray();
            newValue.put("values", values);
            values.put(bean.get(field));
         }

         if (doMin || doMax || doTotal)
         {
            try
            {
               double value = bean.getDouble(field);
               if (doMin)
               {
                  newValue.put("min", value);
               }
               if (doMax)
               {
                  newValue.put("max", value);
               }
               if (doTotal)
               {
                  newValue.put("total", value);
                  newValue.put("count", 1);
               }
            }
            catch (Exception e)
            {
               throw badRequest(
                        MessageUtils.customBeanFormatter(getRequest())
                                    .msgMergeNonNumberProperty(field));
            }
         }

         bean.put(field, newValue);


      }

      /**
       * Applies recursively to every child sub-query: field objects become names, identity and
       * mergeOn are added, and links is set to an empty array.
       */
      private void convertToServerRuntimeQuery(JSONObject query) throws Exception
      {
         convertFieldObjectsToFieldNames(query);
         ensureIncludesMergeOn(query);
         // request no links
         query.put("links", new JSONArray());
         JSONObject children = query.optJSONObject("children");
         if (children != null)
         {
            for (Iterator<String> i = children.keys(); i.hasNext();)
            {
               String key = i.next();
               convertToServerRuntimeQuery(children.getJSONObject(key));
            }
         }
      }

      /**
       * Field objects are replaced in place by their name strings; for example, [{name: a, min:
       * true}] becomes ["a"]. A missing list becomes an empty array, which ensureIncludesMergeOn's
       * getJSONArray requires.
       */
      private void convertFieldObjectsToFieldNames(JSONObject query) throws Exception
      {
         JSONArray fields = query.optJSONArray("fields");
         if (fields == null)
         {
            query.put("fields", new JSONArray());
         }
         else
         {
            for (int i = 0; i < fields.length(); i++)
            {
               JSONObject fieldObject = fields.getJSONObject(i);
               fields.put(i, fieldObject.getString("name"));
            }
         }
      }

      /**
       * identity is appended every time, since only an entity with identity is converted for
       * merging; mergeOn is appended only when it is not already listed.
       */
      private void ensureIncludesMergeOn(JSONObject query) throws Exception
      {
         JSONArray includeFields = query.getJSONArray("fields");
         includeFields.put("identity");
         String mergeOn = getMergeOn(query);
         if (mergeOn == null)
         {
            return;
         }
         for (int i = 0; i < includeFields.length(); i++)
         {
            if (mergeOn.equals(includeFields.getString(i)))
            {
               return;
            }
         }
         includeFields.put(mergeOn);
      }
   }



   /**
    * Relays the fanout request body and fanout query parameters to the target server's
    * fanoutSearchServerRuntimes endpoint under the same version suffix.
    */
   private class SearchServerRuntimesWorker extends FanoutWorker
   {
      private SearchServerRuntimesWorker(HttpServletRequest request, String server)
      {
         super(request, server);
      }

      @Override
      protected FanoutResponse _doWork() throws Exception
      {
         return new
           FanoutResponse(
              RestInvoker.post(invocationContext(),
                           getUrl() + getVersionUrlSuffix() +
                                          "/fanoutSearchServerRuntimes",
                           getFanoutRequestBody(),
                           getFanoutQueryParams(),
                           getResiliencyConfig()));
      }
   }

   /**
    * Builds "/management/" followed by this request's first two path segments; for example,
    * segments a and b give "/management/a/b". Fewer than two segments makes get throw.
    */
   private String getVersionUrlSuffix() throws Exception
   {
      StringBuilder sb = new StringBuilder();
      sb.append("/");
      sb.append("management");
      sb.append("/");
      sb.append(getUriInfo().getPathSegments().get(0).getPath());
      sb.append("/");
      sb.append(getUriInfo().getPathSegments().get(1).getPath());
      return sb.toString();
   }

   /**
    * Returns null when the query has no mergeOn key, which callers treat as no merge-on rule.
    */
   private String getMergeOn(JSONObject query) throws Exception
   {
      return query.optString("mergeOn", null);
   }
}
