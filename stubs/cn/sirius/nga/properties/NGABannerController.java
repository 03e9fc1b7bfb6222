/*
 * Stand-in for the NGA ad SDK, which no registry serves. Test sources only.
 */
package cn.sirius.nga.properties;

public class NGABannerController extends NGAdController {
    public NGABannerController(NGAProperties properties) {
        super(properties);
    }
}
