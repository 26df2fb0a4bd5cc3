// Stand-in for the outside binary store's event asking listeners to delete binaries.
package org.jfrog.storage.events;

import java.util.List;

import lombok.Getter;

import org.jfrog.storage.binstore.ifc.model.BinaryElement;
import org.springframework.context.ApplicationEvent;

@Getter
public class BinariesSyncEvent extends ApplicationEvent {

    private final List<BinaryElement> binariesToDelete;

    public BinariesSyncEvent(Object source, List<BinaryElement> binariesToDelete) {
        super(source);
        this.binariesToDelete = binariesToDelete;
    }
}
