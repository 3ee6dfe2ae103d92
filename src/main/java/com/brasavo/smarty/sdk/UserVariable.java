/*
 * Wraps an SFS client user variable and exposes its value as a nullable Boolean or Integer. The
 * two static factories build an SFSUserVariable of the matching type and switch to the null type
 * when the value is null; the package-private constructor and getSfsUserVariable let other SDK
 * code wrap existing SFS variables and get them back.
 */
package com.brasavo.smarty.sdk;

import java.util.Locale;

import sfs2x.client.entities.variables.SFSUserVariable;

/**
 * User variable.
 */
public class UserVariable {
    // SFS variable types: 0 - null, 1 - bool, 2 - int
    public static UserVariable CreateBoolVariable(String name, Boolean value) {
        // A null Boolean becomes a null-typed variable, so getBoolValue later sees isNull() and
        // returns null.
        if (value == null) {
            return new UserVariable(new SFSUserVariable(name, null, 0));
        }

        return new UserVariable(new SFSUserVariable(
                name,
                value,
                1));
    }

    public static UserVariable CreateIntVariable(String name, Integer value) {
        if (value == null) {
            return new UserVariable(new SFSUserVariable(name, null, 0));
        }
        return new UserVariable(new SFSUserVariable(name, value, 2));
    }


    /**
     * Keeps a reference to the given SFS variable; every getter reads through to it.
     */
    UserVariable(sfs2x.client.entities.variables.UserVariable sfsVar) {
       this.sfsUserVariable = sfsVar;
    }

    /**
     * Returns variable name.
     */
    public String getName() {
        return this.sfsUserVariable.getName();
    }

    /**
     * Returns boolean value of a variable.
     */
    public Boolean getBoolValue() {
        // Checked first so a null-typed variable reads back as null rather than going through the
        // SFS getter.
        if(this.sfsUserVariable.isNull()){
            return null;
        }
        return this.sfsUserVariable.getBoolValue();
    }

    /**
     * Returns integer value of a variable.
     */
    public Integer getIntValue() {
        if(this.sfsUserVariable.isNull()){
            return null;
        }
        return this.sfsUserVariable.getIntValue();
    }

    /**
     * Returns underlying SFS user variable.
     */
    sfs2x.client.entities.variables.UserVariable getSfsUserVariable(){
        return this.sfsUserVariable;
    }

    /**
     * Returns string representation of the object.
     */
    @Override
    public String toString() {
        // Uses the simple class name, e.g. {UserVariable name: ready, value: true}.
        return String.format(Locale.US, "{%s name: %s, value: %s}",
                this.getClass().getSimpleName(),
                this.sfsUserVariable.getName(),
                this.sfsUserVariable.getValue());
    }

    private sfs2x.client.entities.variables.UserVariable sfsUserVariable;
}
