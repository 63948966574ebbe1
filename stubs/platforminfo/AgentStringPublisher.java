// Stand-in for Firebase platform info's AgentStringPublisher (library role of ServiceDispatcher); no job of the app runs through it.
package platforminfo;

import java.util.Set;

public class AgentStringPublisher {
    public AgentStringPublisher(Set entries, VersionRegistrar registrar) {
    }
}
