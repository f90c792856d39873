/*
 * Orders SQL texts by the owner's prefixIndex, so earlier configured prefixes sort first and
 * unmatched text sorts last.
 */
package app.batch;

import java.util.Comparator;

class PrefixComparator implements Comparator<String>
{
    final BatchExecutor owner;

    PrefixComparator(BatchExecutor owner)
    { this.owner = owner; }

    @Override
    public int compare(String sql1, String sql2)
    {
        int o1 = owner.prefixIndex(sql1);
        int o2 = owner.prefixIndex(sql2);
        return Integer.compare(o1, o2);
    }
}
