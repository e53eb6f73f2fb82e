/*
 * Sorts PeerAddress lists with NameComparator and returns the names in their sorted order. The
 * cases check that letter case is ignored and that Chinese names are ordered by pinyin.
 */
package app.popup;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.PeerAddress;

@RunWith(RobolectricTestRunner.class)
public class NameComparatorTest {

    List<String> sorted(String... names) {
        List<PeerAddress> peers = new ArrayList<>();
        for (String name : names) {
            peers.add(new PeerAddress("10.0.0." + peers.size(), name));
        }
        Collections.sort(peers, new NameComparator());
        List<String> out = new ArrayList<>();
        for (PeerAddress peer : peers) {
            out.add(peer.name);
        }
        return out;
    }

    @Test
    public void sortsByNameIgnoringCase() {
        assertEquals(Arrays.asList("apple", "Banana", "banana TV"), sorted("banana TV", "Banana", "apple"));
    }

    @Test
    public void sortsChineseNamesByPinyin() {
        // 张 (zhang) has the lower code, 李 (li) the earlier pinyin.
        assertEquals(Arrays.asList("李四", "张三"), sorted("张三", "李四"));
    }
}
