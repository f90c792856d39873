/*
 * Immutable pair of the xid and fid read from a locator string.
 */
package app.diagram;

/**
 * locator 문자열에서 구한 xid 와 fid 다.
 */
class LocatorId
{
    final String xid;

    final String fid;

    LocatorId(String xid, String fid)
    {
        this.xid = xid;
        this.fid = fid;
    }
}
