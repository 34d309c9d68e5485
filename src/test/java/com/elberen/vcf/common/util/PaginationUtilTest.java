/*
 * Checks PaginationUtil.buildPagination on a fixed list, with the arguments read as items, 1-based
 * page number, page size and default page size. Each test checks both the sliced sublist and the
 * PageMetadata, whose fields here are page number, item count on that page, total items and total
 * pages.
 */
package com.elberen.vcf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elberen.vcf.common.util.PaginationUtil.PageMetadata;

import java.util.List;
import java.util.stream.IntStream;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class PaginationUtilTest {

  /**
   * 25 items: pages of 10 give 3 pages, the last holding 5; pages of 5 give 5 pages.
   */
  private static final List<Integer> ITEMS = IntStream.rangeClosed(1, 25).boxed().toList();

  @Test
  void middlePage() {
    // Page 2 of size 10 skips the first 10 items and returns 11 through 20.
    Pair<List<Integer>, PageMetadata> page = PaginationUtil.buildPagination(ITEMS, 2, 10, 5);
    assertEquals(IntStream.rangeClosed(11, 20).boxed().toList(), page.getLeft());
    assertEquals(new PageMetadata(2, 10, 25, 3), page.getRight());
  }

  @Test
  void lastPartialPageReportsItsOwnSize() {
    Pair<List<Integer>, PageMetadata> page = PaginationUtil.buildPagination(ITEMS, 3, 10, 5);
    assertEquals(List.of(21, 22, 23, 24, 25), page.getLeft());
    // The second field is the number of items actually returned, 5, not the requested size of 10.
    assertEquals(new PageMetadata(3, 5, 25, 3), page.getRight());
  }

  @Test
  void pagePastTheEndIsEmptyWithTotals() {
    Pair<List<Integer>, PageMetadata> page = PaginationUtil.buildPagination(ITEMS, 4, 10, 5);
    assertEquals(List.of(), page.getLeft());
    // Page 4 is past the end, so the list is empty but the totals still count all 25 items across
    // 3 pages.
    assertEquals(new PageMetadata(4, 0, 25, 3), page.getRight());
  }

  @Test
  void missingPageNumberAndSizeFallBack() {
    // A null or zero page number falls back to 1, and a null or zero size falls back to the
    // default 5, giving 25 / 5 = 5 pages.
    assertEquals(new PageMetadata(1, 5, 25, 5), PaginationUtil.buildPagination(ITEMS, null, null, 5).getRight());
    assertEquals(new PageMetadata(1, 5, 25, 5), PaginationUtil.buildPagination(ITEMS, 0, 0, 5).getRight());
  }

  @Test
  void defaultPageSizeBelowOneThrows() {
    // A default size of 0 is rejected even though an explicit size of 10 is given.
    assertThrows(IllegalArgumentException.class, () -> PaginationUtil.buildPagination(ITEMS, 1, 10, 0));
  }
}
