/*
 * Base for fixers that keeps one descriptor per instance, created from the concrete subclass's
 * class; the name and description accessors read and write that descriptor, so a change through
 * setName also shows in getDescriptor.
 */
package beldetia.fixers;

public abstract class AbstractStructureFixer implements StructureFixer {
    private StructureFixerDescriptor descriptor;

    public AbstractStructureFixer() {
        descriptor = new StructureFixerDescriptor(this.getClass());
    }

    @Override
    public String getName() {
        return getDescriptor().getName();
    }

    @Override
    public void setName(String name) {
        getDescriptor().setName(name);
    }

    @Override
    public String getDescription() {
        return getDescriptor().getDescription();
    }

    @Override
    public void setDescription(String description) {
        getDescriptor().setDescription(description);
    }

    @Override
    public StructureFixerDescriptor getDescriptor() {
        return descriptor;
    }
}
