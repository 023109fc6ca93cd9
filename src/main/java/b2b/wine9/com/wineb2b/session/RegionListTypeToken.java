/*
 * Captures List<Region> as a full generic type for Gson to deserialize.
 */
package b2b.wine9.com.wineb2b.session;

import b2b.wine9.com.wineb2b.model.dao.Region;

import java.util.List;

final class RegionListTypeToken extends com.google.gson.reflect.TypeToken<List<Region>> {
}
