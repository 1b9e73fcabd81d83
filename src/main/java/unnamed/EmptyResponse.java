package unnamed;

import com.zenvovex.api.responses.SKBase;

/**
 * A response that carries no data.
 */
public final class EmptyResponse extends SKBase {
}
