/*
 * Plain holder for one link row that pairs a convention id with a group id, both nullable. It has
 * no id field of its own, and ConventionHasPersonGroupsDao maps it to its table.
 */
package net.caldetra.mea.model.greenDao;

public class ConventionHasPersonGroups {

    private Long convention_id;
    private Long group_id;

    public ConventionHasPersonGroups() {
    }

    public ConventionHasPersonGroups(Long convention_id, Long group_id) {
        this.convention_id = convention_id;
        this.group_id = group_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    public Long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Long group_id) {
        this.group_id = group_id;
    }

}
