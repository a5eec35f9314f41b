/*
 * Models a questionnaire node whose children are questionnaires of the same type, so nodes form a
 * tree of any depth. Each field has a plain getter and setter, except the children list, which is
 * created on first read. Boolean getters use the is prefix and their setters drop the Is of the
 * field name, so setCanEdit writes IsCanEdit.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Questionnaire implements Serializable {
    private List<Questionnaire> Children;
    /**
     * HasChildren and IsLoaded are stored flags, not derived from Children: a node whose list is
     * empty can still report true from isHasChildren, so callers must keep the flags and the list
     * in step.
     */
    private boolean HasChildren;
    private int Id;
    private boolean IsCanEdit;
    private boolean IsEnable;
    private boolean IsLoaded;
    private String Name;
    private int Status;
    private String Tag;
    private String Type;
    private String UniqueCode;
    private String Url;
    private int Version;

    public List<Questionnaire> getChildren() {
        // Creates and stores an empty list when none is set, including after setChildren(null), so
        // callers can add children to the returned list without a null check and the additions
        // stay on this node.
        if (this.Children == null) {
            this.Children = new ArrayList();
        }
        return this.Children;
    }

    public int getId() {
        return this.Id;
    }

    public String getName() {
        return this.Name;
    }

    public int getStatus() {
        return this.Status;
    }

    public String getTag() {
        return this.Tag;
    }

    public String getType() {
        return this.Type;
    }

    public String getUniqueCode() {
        return this.UniqueCode;
    }

    public String getUrl() {
        return this.Url;
    }

    public int getVersion() {
        return this.Version;
    }

    public boolean isCanEdit() {
        return this.IsCanEdit;
    }

    public boolean isEnable() {
        return this.IsEnable;
    }

    public boolean isHasChildren() {
        return this.HasChildren;
    }

    public boolean isLoaded() {
        return this.IsLoaded;
    }

    public void setCanEdit(boolean canEdit) {
        this.IsCanEdit = canEdit;
    }

    public void setChildren(List<Questionnaire> children) {
        this.Children = children;
    }

    public void setEnable(boolean enable) {
        this.IsEnable = enable;
    }

    public void setHasChildren(boolean hasChildren) {
        this.HasChildren = hasChildren;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public void setLoaded(boolean loaded) {
        this.IsLoaded = loaded;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setStatus(int status) {
        this.Status = status;
    }

    public void setTag(String tag) {
        this.Tag = tag;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public void setUniqueCode(String uniqueCode) {
        this.UniqueCode = uniqueCode;
    }

    public void setUrl(String url) {
        this.Url = url;
    }

    public void setVersion(int version) {
        this.Version = version;
    }
}
