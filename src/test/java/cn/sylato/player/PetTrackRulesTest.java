package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylato.util.MapUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sylato.bean.PetTrackLatlng;
import cn.sylato.player.bean.PetEleFanceInfoBean;

/**
 * Rules the pet tracker pages rest on: a path splits into GPS fixes and cell-network points in
 * their order, and a fence is sent again only when the user changed it.
 */
public class PetTrackRulesTest {
    @Test
    public void aPathSplitsIntoGpsFixesAndCellPointsKeepingTheirOrder() {
        PetTrackLatlng gps1 = new PetTrackLatlng(48.1, 2.1, 100, 1);
        PetTrackLatlng cell = new PetTrackLatlng(48.2, 2.2, 200, 0);
        PetTrackLatlng gps2 = new PetTrackLatlng(48.3, 2.3, 300, 1);
        List<PetTrackLatlng> path = new ArrayList<>(Arrays.asList(gps1, cell, gps2));

        assertEquals(Arrays.asList(gps1, gps2), MapUtils.removeDeviceLbsData(path));
        assertEquals(Arrays.asList(cell), MapUtils.getDeviceLbsData(path));
        assertEquals(3, path.size());
    }

    @Test
    public void aFenceIsTheSameOnlyWhenStateAlarmCentreAndRadiusAllMatch() {
        PetEleFanceInfoBean sent = new PetEleFanceInfoBean(1, 0, 48.8584, 2.2945, 30);
        assertTrue(sent.isDataSame(1, 0, 48.8584, 2.2945, 30));
        assertFalse(sent.isDataSame(0, 0, 48.8584, 2.2945, 30));
        assertFalse(sent.isDataSame(1, 1, 48.8584, 2.2945, 30));
        assertFalse(sent.isDataSame(1, 0, 48.8585, 2.2945, 30));
        assertFalse(sent.isDataSame(1, 0, 48.8584, 2.2945, 50));
    }
}
