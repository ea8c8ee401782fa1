/* Stand-in for the maker's device model: one phase of a recordable plan. */
package art.library.model.devices.colors.controller.M.configuration;

public class ALUVISA_Phase {

    public int maximumTime;
}
