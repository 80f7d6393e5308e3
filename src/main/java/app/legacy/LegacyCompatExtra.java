/*
 * Deprecated subclass of LegacyCompatExtraBase that adds no members of its own.
 */
package app.legacy;

import compatextra.LegacyCompatExtraBase;

@Deprecated
public class LegacyCompatExtra extends LegacyCompatExtraBase {

}
