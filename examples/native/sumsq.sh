#!/bin/sh
# Native app of the TreeSum example: the sum of the squares of 1..$1 by the closed formula.
echo $(( $1 * ($1 + 1) * (2 * $1 + 1) / 6 ))
