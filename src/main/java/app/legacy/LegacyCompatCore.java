/*
 * Deprecated subclass of LegacyCompatBase that adds no members of its own.
 */
package app.legacy;

import compatcore.LegacyCompatBase;

@Deprecated
public class LegacyCompatCore extends LegacyCompatBase {

}
