/*
 * Stand-in for the NGA ad SDK, which no registry serves. Test sources only.
 */
package cn.sirius.nga.properties;

public class NGAVideoController extends NGAdController {
    public NGAVideoController(NGAProperties properties) {
        super(properties);
    }
}
