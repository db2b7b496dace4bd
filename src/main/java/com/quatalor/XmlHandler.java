package com.quatalor;

/**
 * A handler that QNameRegistry keeps for one qualified name: it takes the element's default value
 * and the name its value is stored under.
 */
public abstract class XmlHandler
{
    public abstract void setDefaultValue (String defaultValue);

    public abstract void setValueName (String name);
}
