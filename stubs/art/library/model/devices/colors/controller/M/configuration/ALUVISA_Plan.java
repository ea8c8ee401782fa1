/* Stand-in for the maker's device model: a recordable plan. */
package art.library.model.devices.colors.controller.M.configuration;

import java.util.List;

public class ALUVISA_Plan {

    public int structure;
    public int offset;
    public int controlMode;
    public List<ALUVISA_Phase> lPhase;
}
